// Glue for the scan kit's stand-in (see com.huawei.hms.scankit.p.Detector): it stands in ZXing's
// package only to reach FinderPatternFinder.find, which ZXing keeps package-private.
package com.google.zxing.qrcode.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

public final class FinderSearch {
    private FinderSearch() {
    }

    /** The three finder patterns ZXing finds in the image. */
    public static FinderPatternInfo find(BitMatrix image) throws NotFoundException {
        return new FinderPatternFinder(image).find(null);
    }
}
