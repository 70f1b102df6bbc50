// Stand-in for Google's vision CameraSource (Play services): the "camera" is the image file named
// by the system property camera.image. start() decodes a barcode from it with ZXing and, if one
// is found, posts it to the detector's processor on the main thread as a single camera frame.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CameraSource {
    private final Detector<?> detector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingFrame;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Throws IOException when camera.image is unset or not a readable image. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        String path = System.getProperty("camera.image");
        if (path == null || path.isEmpty()) {
            throw new IOException("no camera: system property camera.image is not set");
        }
        File file = new File(path);
        Bitmap bitmap = file.isFile() && file.canRead() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            throw new IOException("cannot read camera image " + path);
        }
        final String text = decode(bitmap);
        if (text != null) {
            stop();
            pendingFrame = new Runnable() {
                @Override
                public void run() {
                    pendingFrame = null;
                    deliver(text);
                }
            };
            mainHandler.post(pendingFrame);
        }
        return this;
    }

    /** Cancels a frame that was not delivered yet. */
    public void stop() {
        if (pendingFrame != null) {
            mainHandler.removeCallbacks(pendingFrame);
            pendingFrame = null;
        }
    }

    /** Stops the camera for good: a frame not delivered yet is dropped. */
    public void release() {
        stop();
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null; // no barcode in the picture
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String text) {
        Barcode barcode = new Barcode();
        barcode.displayValue = text;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        ((Detector<Barcode>) detector).receiveItems(items);
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** Accepted and ignored: the picture keeps its own size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        /** Accepted and ignored. */
        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
