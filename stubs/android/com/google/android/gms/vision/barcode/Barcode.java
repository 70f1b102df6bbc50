// Stand-in for Google's vision Barcode (Play services): just the decoded text, filled in by the
// CameraSource stand-in from ZXing's result.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
