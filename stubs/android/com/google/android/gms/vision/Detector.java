// Stand-in for Google's vision Detector (Play services): it detects nothing by itself; it only
// passes the items CameraSource finds in a frame on to the processor set with setProcessor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Shuts the detector down with its processor: later frames reach no one. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** Called by CameraSource with one frame's items. */
    void receiveItems(SparseArray<T> items) {
        if (processor != null) {
            processor.receiveDetections(new Detections<T>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
