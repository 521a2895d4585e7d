// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

public final class Result {
    private final String text;
    private final byte[] rawBytes;
    private final byte[] rowBytes;
    private final BarcodeFormat format;

    public Result(String text, byte[] rawBytes, byte[] rowBytes, BarcodeFormat format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.rowBytes = rowBytes;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public byte[] getRowBytes() {
        return rowBytes;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }
}
