/*
 * symbol draws a test symbol into a BitMatrix: 40 by 40 modules of 4 by 4 pixels inside a 4-module
 * margin, finder patterns at three corners and data rows from the middle. The tests decode it with
 * MultiFinderReader three ways: once for text, once for bytes that are not text, and once for a
 * blank image.
 */
package com.huawei.hms.scankit.p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.common.BitMatrix;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class MultiFinderReaderTest {
    private static final int N = 40;
    private static final int PIXELS = 4;
    private static final int MARGIN = 4;

    private static void module(BitMatrix image, int x, int y) {
        image.setRegion((MARGIN + x) * PIXELS, (MARGIN + y) * PIXELS, PIXELS, PIXELS);
    }

    /** A symbol of N x N modules with the three finders; rows[r - 1] holds the bytes of row r. */
    static BinaryBitmap symbol(byte[]... rows) {
        // (40 + 2 * 4) * 4 gives a 192-pixel square.
        BitMatrix image = new BitMatrix((N + 2 * MARGIN) * PIXELS);
        // Top-left, top-right and bottom-left corners; 40 - 7 puts the far finders at module 33.
        for (int[] corner : new int[][] {{0, 0}, {N - 7, 0}, {0, N - 7}}) {
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 7; x++) {
                    // Leaving the ring at Chebyshev distance 2 from the centre blank gives a dark
                    // outer square, a light ring and a dark 3 by 3 core.
                    if (Math.max(Math.abs(x - 3), Math.abs(y - 3)) != 2) module(image, corner[0] + x, corner[1] + y);
                }
            }
        }
        for (int row = 0; row < rows.length; row++) {
            for (int bit = 0; bit < rows[row].length * 8; bit++) {
                // Bits go most significant first from column 0, and rows[0] lands on module row 17
                // (N / 2 - 3), so rows[2] is row 19 and rows[4] row 21.
                if ((rows[row][bit / 8] >> (7 - bit % 8) & 1) == 1) module(image, bit, N / 2 - 3 + row);
            }
        }
        return new BinaryBitmap(image);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void decodesTextFromTheCentreRowOutwards() throws Exception {
        byte[] none = new byte[0];
        Result result = new MultiFinderReader().decode(symbol(none, none, ascii("HI")), null);
        assertEquals("HI", result.getText());
        assertEquals(BarcodeFormat.HARMONY_CODE, result.getBarcodeFormat());

        result = new MultiFinderReader().decode(symbol(none, none, none, none, ascii("ROW5")), null);
        assertEquals("ROW5", result.getText());
    }

    @Test
    public void bytesThatAreNoTextComeRaw() throws Exception {
        // 0x80 is outside ASCII, so the reader gives no text and returns the row's bytes instead.
        byte[] binary = {1, 2, 3, 4, (byte) 0x80};
        Result result = new MultiFinderReader().decode(symbol(binary, binary, binary, binary, binary, binary), null);
        assertNull(result.getText());
        assertArrayEquals(binary, result.getRowBytes());
    }

    @Test(expected = NotFoundException.class)
    public void noFinderPatternsIsNotFound() throws Exception {
        new MultiFinderReader().decode(new BinaryBitmap(new BitMatrix(200)), null);
    }
}
