// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

import com.google.zxing.common.BitMatrix;

/** An image as dark (true) and light modules' pixels. */
public final class BinaryBitmap {
    private final BitMatrix matrix;

    public BinaryBitmap(BitMatrix matrix) {
        this.matrix = matrix;
    }

    public BitMatrix getBlackMatrix() {
        return matrix;
    }
}
