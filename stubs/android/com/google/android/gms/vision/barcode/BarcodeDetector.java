// Stand-in for Google's BarcodeDetector (Play services): a plain Detector<Barcode>; the decoding
// is done by the CameraSource stand-in with ZXing, which tries every format it knows.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** Accepted and ignored: all formats ZXing reads are tried. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
