// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

import com.google.zxing.common.BitArray;

/** One data row as sampled: a bit for each module, and the bytes they make. */
public final class RowResult {
    private final BitArray row;
    private final byte[] bytes;

    public RowResult(BitArray row, byte[] bytes) {
        this.row = row;
        this.bytes = bytes;
    }

    public BitArray getRow() {
        return row;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
