package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.EnumMap;
import java.util.Map;

public class MultiFinderReader implements Reader {

  private Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
  private final DecoderCore decoder = new DecoderCore();

  private Result tryRowsNear(int rowPath, Detector detector, Map<DecodeHintType, ?> hints)
          throws NotFoundException {
    // Rows are searched only within 1..6 and at most two rows either side of the detected row.
    int minRow = Math.max(1, rowPath -2);
    int maxRow = Math.min(6, rowPath +2);
    int minRow_min = Math.abs(rowPath - minRow);
    int maxRow_max = Math.abs(rowPath - maxRow);
    int step = 1;
    int count = 0;
    int prepareThresh = Math.max(minRow_min, maxRow_max);
    RowResult rowResult = null;
    // walk outwards from the detected row, alternating sides
    while ((count <= prepareThresh*2)) {
      // count grows by one and step flips sign each pass, so rows go r, r-1, r+1, r-2, r+2; from
      // row 3 that is 3, 2, 4, 1, 5.
      rowPath +=count * step;
      // Out-of-range rows still advance count and flip step so the zig-zag stays in phase.
      if (rowPath < minRow || rowPath > maxRow) {
        count++;
        step = -1 * step;
        continue;
      }
      try {
        rowResult = detector.sampleRow(rowPath);
        DecoderResult decoderResult = decoder.decode(rowResult.getRow(), hints);
        if (decoderResult.getText() != null) {
          Result msg = new Result(decoderResult.getText(), decoderResult.getRawBytes(), rowResult.getBytes(),
              BarcodeFormat.HARMONY_CODE);
          return msg;
        }
      } catch (NotFoundException e) {
      }
      count++;
      step = -1 * step;
    }
    // With no decoded text, return the raw bytes of the last sampled row if it holds more than 3
    // bytes.
    if (rowResult != null && rowResult.getBytes().length > 3) {
      return new Result(null, null, rowResult.getBytes(), BarcodeFormat.HARMONY_CODE);
    }
    return null;
  }

  /**
   * @param square number of square
   * @param size the total number of centers of squares and event points
   * @param square2 centers of squares
   * @param detector to sample image
   * @param hints dh type
   * @return harmonycode result
   * @throws NotFoundException can not found harmony code
   */
  private Result tryTriplets(int square, int size, ResultPoint[] square2, Detector detector,
      Map<DecodeHintType, ?> hints) throws NotFoundException {
    for (int i = 0; i <= square - 2; i++) {
      for (int j = i + 1; j <= square - 1; j++) {
        for (int k = j + 1; k <= square; k++) {
          for (int kfin = square; kfin < size; kfin++) {
            ResultPoint[] squareTryPoints = new ResultPoint[] {square2[i], square2[j], square2[k]};
            PatternOrderer.reorder(squareTryPoints);
            ResultPoint lstFinder = null;
            try {
              lstFinder = square2[kfin];
              // (v1, v2) = P2 - P1 + P0, the corner completing a parallelogram opposite P1 after
              // reordering.
              float v1 = squareTryPoints[2].getX() - squareTryPoints[1].getX() + squareTryPoints[0].getX();
              float v2 = squareTryPoints[2].getY() - squareTryPoints[1].getY() + squareTryPoints[0].getY();

              float approximation = Math.max(Math.abs(squareTryPoints[1].getX() - squareTryPoints[0].getX()),
                  Math.abs(squareTryPoints[1].getX() - squareTryPoints[2].getX()));

              float approximation2 = Math.max(Math.abs(squareTryPoints[1].getY() - squareTryPoints[0].getY()),
                  Math.abs(squareTryPoints[1].getY() - squareTryPoints[2].getY()));

              // A candidate is accepted only within half the larger x or y span from P1 to its
              // neighbours.
              if (Math.abs(v1 - lstFinder.getX()) >= approximation / 2.0f) {
                continue;
              }

              if (Math.abs(v2 - lstFinder.getY()) >= approximation2 / 2.0f) {
                continue;
              }

              int rowPath = detector.detect(squareTryPoints, lstFinder);
              Result result = tryRowsNear(rowPath, detector, hints);
              if (result != null) {
                return result;
              }
            } catch (NotFoundException e) {
            }
          }
        }
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
    Detector detector = new Detector(image.getBlackMatrix());
    ResultPoint[] square = detector.detect(hints);
    int size = square.length;
    if (size == 3) {
      PatternOrderer.reorder(square);
      // With exactly three points there is no extra event point, so null is passed.
      int row = detector.detect(square, null);
      Result result = tryRowsNear(row, detector, hints);
      if (result != null) {
        return result;
      }
    } else if (size == 4) {
      ResultPoint[] squarePoss3 = new ResultPoint[3];
      for (int i = 0; i < 3; i++) {
        squarePoss3[i] = square[i];
      }
      PatternOrderer.reorder(squarePoss3);
      int row2 = detector.detect(squarePoss3, square[3]);
      Result result1 = tryRowsNear(row2, detector, hints);
      if (result1 != null) {
        return result1;
      }
    } else {
      float lstMouleSize = square[size - 1].getEstimatedModuleSize();
      int kfin;
      // points whose module size is closer to the trailing ones than to the first three are treated as event points
      for (kfin = size - 2; kfin > 2; kfin--) {
        if (Math.abs(square[kfin].getEstimatedModuleSize() - (square[0].getEstimatedModuleSize()
                + square[1].getEstimatedModuleSize() + square[2].getEstimatedModuleSize()) / 3.0f) >= Math
            .abs(square[kfin].getEstimatedModuleSize() - lstMouleSize)) {
          lstMouleSize =
              ((size - kfin - 1) * lstMouleSize + square[kfin].getEstimatedModuleSize()) / (size - kfin);
        } else {
          break;
        }
      }
      Result result = tryTriplets(kfin, size, square, detector, hints);
      return result;
    }
    throw NotFoundException.getNotFoundInstance();
  }

}
