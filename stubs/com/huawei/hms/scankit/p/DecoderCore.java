// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

import com.google.zxing.common.BitArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/** Reads a row's bytes as text: printable ASCII, with trailing zero bytes dropped. */
public final class DecoderCore {

    public DecoderResult decode(BitArray row, Map<DecodeHintType, ?> hints) throws NotFoundException {
        byte[] bytes = new byte[row.getSize() / 8];
        row.toBytes(0, bytes, 0, bytes.length);
        int length = bytes.length;
        while (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        if (length == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        for (int i = 0; i < length; i++) {
            if (bytes[i] < 0x20 || bytes[i] > 0x7E) {
                throw NotFoundException.getNotFoundInstance();
            }
        }
        byte[] text = Arrays.copyOf(bytes, length);
        return new DecoderResult(text, new String(text, StandardCharsets.US_ASCII));
    }
}
