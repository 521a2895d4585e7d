// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

public final class PatternOrderer {
    private PatternOrderer() {
    }

    /** Orders three finder centres as bottom-left, top-left, top-right. */
    public static void reorder(ResultPoint[] patterns) {
        com.google.zxing.ResultPoint.orderBestPatterns(patterns);
    }
}
