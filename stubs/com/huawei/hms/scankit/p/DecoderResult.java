// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

public final class DecoderResult {
    private final byte[] rawBytes;
    private final String text;

    public DecoderResult(byte[] rawBytes, String text) {
        this.rawBytes = rawBytes;
        this.text = text;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public String getText() {
        return text;
    }
}
