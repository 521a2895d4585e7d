// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

/** A finder pattern's centre in pixels, with the size of its modules. */
public class ResultPoint extends com.google.zxing.ResultPoint {
    private final float estimatedModuleSize;

    public ResultPoint(float x, float y, float estimatedModuleSize) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
    }

    public float getEstimatedModuleSize() {
        return estimatedModuleSize;
    }
}
