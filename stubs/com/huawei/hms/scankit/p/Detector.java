// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternInfo;
import com.google.zxing.qrcode.detector.FinderSearch;

import java.util.Map;

/**
 * The symbol: N x N modules with QR-style 7 x 7 finder patterns at the top-left, top-right and
 * bottom-left corners, and a light margin around it. Rows 1 to 6 are the module rows N/2 - 3 to
 * N/2 + 2; each carries bytes from its left edge, 8 modules a byte, dark = 1, most significant bit
 * first.
 */
public final class Detector {
    private static final int ROWS = 6;
    private final BitMatrix matrix;
    private int size;
    // the symbol's top-left corner, and one module across (a) and down (b), in pixels
    private float originX;
    private float originY;
    private float ax;
    private float ay;
    private float bx;
    private float by;

    public Detector(BitMatrix matrix) {
        this.matrix = matrix;
    }

    /** The three finder patterns' centres, found by ZXing. */
    public ResultPoint[] detect(Map<DecodeHintType, ?> hints) throws NotFoundException {
        try {
            FinderPatternInfo info = FinderSearch.find(matrix);
            return new ResultPoint[] {point(info.getBottomLeft()), point(info.getTopLeft()), point(info.getTopRight())};
        } catch (com.google.zxing.NotFoundException e) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    private static ResultPoint point(FinderPattern pattern) {
        return new ResultPoint(pattern.getX(), pattern.getY(), pattern.getEstimatedModuleSize());
    }

    /**
     * Takes the symbol's place from its finder centres (bottom-left, top-left, top-right) and gives
     * the row nearest the extra point or, with none, nearest the symbol's centre; the upper one on a
     * tie.
     */
    public int detect(ResultPoint[] finders, ResultPoint extra) {
        ResultPoint bottomLeft = finders[0];
        ResultPoint topLeft = finders[1];
        ResultPoint topRight = finders[2];
        float module = (bottomLeft.getEstimatedModuleSize() + topLeft.getEstimatedModuleSize()
                + topRight.getEstimatedModuleSize()) / 3;
        size = Math.round(com.google.zxing.ResultPoint.distance(topLeft, topRight) / module) + 7;
        // finder centres stand 3.5 modules in from the symbol's edges
        ax = (topRight.getX() - topLeft.getX()) / (size - 7);
        ay = (topRight.getY() - topLeft.getY()) / (size - 7);
        bx = (bottomLeft.getX() - topLeft.getX()) / (size - 7);
        by = (bottomLeft.getY() - topLeft.getY()) / (size - 7);
        originX = topLeft.getX() - 3.5f * (ax + bx);
        originY = topLeft.getY() - 3.5f * (ay + by);
        float x = extra != null ? extra.getX() : (bottomLeft.getX() + topRight.getX()) / 2;
        float y = extra != null ? extra.getY() : (bottomLeft.getY() + topRight.getY()) / 2;
        // the point's place down the symbol, in modules
        float down = (ax * (y - originY) - ay * (x - originX)) / (ax * by - ay * bx);
        int nearest = 1;
        for (int row = 2; row <= ROWS; row++) {
            if (Math.abs(down - rowCentre(row)) < Math.abs(down - rowCentre(nearest)) - 0.01f) {
                nearest = row;
            }
        }
        return nearest;
    }

    private float rowCentre(int row) {
        return size / 2 - 3 + row - 1 + 0.5f;
    }

    /** The row's modules, sampled at their centres, and the bytes they make. */
    public RowResult sampleRow(int row) throws NotFoundException {
        BitArray bits = new BitArray(size);
        float down = rowCentre(row);
        for (int across = 0; across < size; across++) {
            int x = (int) (originX + (across + 0.5f) * ax + down * bx);
            int y = (int) (originY + (across + 0.5f) * ay + down * by);
            if (x < 0 || y < 0 || x >= matrix.getWidth() || y >= matrix.getHeight()) {
                throw NotFoundException.getNotFoundInstance();
            }
            if (matrix.get(x, y)) {
                bits.set(across);
            }
        }
        byte[] bytes = new byte[size / 8];
        bits.toBytes(0, bytes, 0, bytes.length);
        return new RowResult(bits, bytes);
    }
}
