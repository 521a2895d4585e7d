/*
 * Decodes a HARMONY_CODE symbol in three stages: it finds finder-pattern centers, chooses three of
 * them plus an optional fourth, and asks the Detector for a row index. It then samples and decodes
 * rows near that index. decode branches on how many centers were found: three or four go straight
 * to the row search, while more are split by module size into finder candidates and trailing event
 * points and handed to tryTriplets. tryRowsNear does the sampling and returns the first text
 * decode, or a bytes-only result if no row decodes.
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.EnumMap;
import java.util.Map;

public class MultiFinderReader implements Reader {

  private Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
  /**
   * One decoder instance is reused for every sampled row.
   */
  private final DecoderCore decoder = new DecoderCore();

  private Result tryRowsNear(int row, Detector detector, Map<DecodeHintType, ?> hints)
          throws NotFoundException {
    // The search window is row±2, clamped to rows 1..6; for example, row 5 gives 3..6, distances 2
    // and 1, and so maxDistance 2.
    int minRow = Math.max(1, row -2);
    int maxRow = Math.min(6, row +2);
    int minRowDistance = Math.abs(row - minRow);
    int maxRowDistance = Math.abs(row - maxRow);
    int step = 1;
    int count = 0;
    int maxDistance = Math.max(minRowDistance, maxRowDistance);
    RowResult rowResult = null;
    // walk outwards from the detected row, alternating sides
    while ((count <= maxDistance*2)) {
      // Offsets accumulate, so row visits r, r-1, r+1, r-2, r+2; an out-of-range step still moves
      // row, which keeps later positions on this sequence.
      row +=count * step;
      if (row < minRow || row > maxRow) {
        count++;
        step = -1 * step;
        continue;
      }
      try {
        rowResult = detector.sampleRow(row);
        DecoderResult decoderResult = decoder.decode(rowResult.getRow(), hints);
        if (decoderResult.getText() != null) {
          return new Result(decoderResult.getText(), decoderResult.getRawBytes(), rowResult.getBytes(),
              BarcodeFormat.HARMONY_CODE);
        }
      } catch (NotFoundException e) {
      }
      // A failed sample or decode just moves on to the next row in the sequence.
      count++;
      step = -1 * step;
    }
    // When no text decoded, the last successfully sampled row is still returned as raw bytes if it
    // holds more than three.
    if (rowResult != null && rowResult.getBytes().length > 3) {
      return new Result(null, null, rowResult.getBytes(), BarcodeFormat.HARMONY_CODE);
    }
    return null;
  }

  /**
   * @param square number of square
   * @param size the total number of centers of squares and event points
   * @param centers centers of squares
   * @param detector to sample image
   * @param hints dh type
   * @return harmonycode result
   * @throws NotFoundException can not found harmony code
   */
  private Result tryTriplets(int square, int size, ResultPoint[] centers, Detector detector,
      Map<DecodeHintType, ?> hints) throws NotFoundException {
    // Every triplet drawn from indexes 0..square is tried with every point from square onward as
    // the fourth; the first row search that succeeds wins.
    for (int i = 0; i <= square - 2; i++) {
      for (int j = i + 1; j <= square - 1; j++) {
        for (int k = j + 1; k <= square; k++) {
          for (int kfin = square; kfin < size; kfin++) {
            ResultPoint[] triplet = new ResultPoint[] {centers[i], centers[j], centers[k]};
            PatternOrderer.reorder(triplet);
            ResultPoint lastFinder = null;
            try {
              lastFinder = centers[kfin];
              // The predicted fourth point completes the parallelogram opposite triplet[1]:
              // t0=(0,10), t1=(0,0), t2=(10,0) gives (10,10).
              float v1 = triplet[2].getX() - triplet[1].getX() + triplet[0].getX();
              float v2 = triplet[2].getY() - triplet[1].getY() + triplet[0].getY();

              float approximation = Math.max(Math.abs(triplet[1].getX() - triplet[0].getX()),
                  Math.abs(triplet[1].getX() - triplet[2].getX()));

              float approximation2 = Math.max(Math.abs(triplet[1].getY() - triplet[0].getY()),
                  Math.abs(triplet[1].getY() - triplet[2].getY()));

              // The tolerance is half the larger offset from triplet[1] on each axis; in that
              // example the x offsets are 0 and 10, so the fourth point must lie within 5 of x=10.
              if (Math.abs(v1 - lastFinder.getX()) >= approximation / 2.0f) {
                continue;
              }

              if (Math.abs(v2 - lastFinder.getY()) >= approximation2 / 2.0f) {
                continue;
              }

              int row = detector.detect(triplet, lastFinder);
              Result result = tryRowsNear(row, detector, hints);
              if (result != null) {
                return result;
              }
            } catch (NotFoundException e) {
            }
          }
        }
      }
    }
    // Reached when no triplet and fourth point led to a result.
    throw NotFoundException.getNotFoundInstance();
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
    Detector detector = new Detector(image.getBlackMatrix());
    ResultPoint[] square = detector.detect(hints);
    int size = square.length;
    // With exactly three centers, no fourth point is passed to the row detector.
    if (size == 3) {
      PatternOrderer.reorder(square);
      int row = detector.detect(square, null);
      Result result = tryRowsNear(row, detector, hints);
      if (result != null) {
        return result;
      }
    } else if (size == 4) {
      ResultPoint[] firstThree = new ResultPoint[3];
      for (int i = 0; i < 3; i++) {
        firstThree[i] = square[i];
      }
      PatternOrderer.reorder(firstThree);
      int row2 = detector.detect(firstThree, square[3]);
      Result result1 = tryRowsNear(row2, detector, hints);
      if (result1 != null) {
        return result1;
      }
    } else {
      float lastModuleSize = square[size - 1].getEstimatedModuleSize();
      int kfin;
      // points whose module size is closer to the trailing ones than to the first three are treated as event points
      for (kfin = size - 2; kfin > 2; kfin--) {
        // A point is moved to the tail when its module size is at least as close to the tail's
        // mean as to the mean of the first three.
        if (Math.abs(square[kfin].getEstimatedModuleSize() - (square[0].getEstimatedModuleSize()
                + square[1].getEstimatedModuleSize() + square[2].getEstimatedModuleSize()) / 3.0f) >= Math
            .abs(square[kfin].getEstimatedModuleSize() - lastModuleSize)) {
          // The tail's running mean gains one point: with size 6 and kfin 4 the tail held one
          // point, so the new mean is (1*last + m)/2.
          lastModuleSize =
              ((size - kfin - 1) * lastModuleSize + square[kfin].getEstimatedModuleSize()) / (size - kfin);
        } else {
          break;
        }
      }
      // kfin is where the walk stopped, never below 2; tryTriplets uses it as the last finder
      // index and the first candidate fourth point.
      return tryTriplets(kfin, size, square, detector, hints);
    }
    // Three or four centers whose row search found nothing end here.
    throw NotFoundException.getNotFoundInstance();
  }

}
