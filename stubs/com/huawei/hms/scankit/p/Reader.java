// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

import java.util.Map;

public interface Reader {
    Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException;
}
