/*
 * Loads bitmaps from a bundled resource or a file path and rescales them with a Matrix whose scale
 * factors are rounded to two decimals. It also formats bytes as two-character uppercase hex
 * strings. getTestPic and getBitmapByPath both funnel into ResizeBitmap, and ByteToString splits a
 * byte into two nibbles and hands each one to IntToHex.
 */
package io.aldalio.door.EscPrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import io.aldalio.door.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class PrinterUtils {
    public static  Bitmap getTestPic(Context context) {
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Setting inDensity equal to inTargetDensity keeps the decoder from rescaling for screen
        // density, so the resize below starts from the image's own pixel size.
        bfo.inDensity = context.getResources().getDisplayMetrics().densityDpi;
        bfo.inTargetDensity =  context.getResources().getDisplayMetrics().densityDpi;
        Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuiguangerweima, bfo);

        return ResizeBitmap(bit, 100, 100);
    }

    /* 缩放到指定宽高，缩放比例保留两位小数 */
    private static Bitmap ResizeBitmap(Bitmap bitmap,float new_width, float new_height) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        RoundingMode rMode;
        // The rounding direction is chosen from the width alone but applied to both scales:
        // upscaling rounds up, otherwise it rounds down. For example, 300 px to 100 gives 0.333…,
        // which becomes 0.33, about 99 px; 60 px to 100 gives 1.666…, which becomes 1.67, about
        // 100 px.
        if(new_width > bmpWidth){
            rMode = RoundingMode.UP;
        } else {
            rMode = RoundingMode.DOWN;
        }
        float scaleX = new BigDecimal(new_width).divide(new BigDecimal(bmpWidth), 2, rMode).floatValue();
        float scaleY = new BigDecimal(new_height).divide(new BigDecimal(bmpHeight), 2, rMode).floatValue();
        Log.i("====react=@@=imgPath2==",bitmap.getWidth()+"===="+scaleX+"====="+scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }
    public static Bitmap getBitmapByPath(String imgPath,int new_width,int new_height){
        Bitmap bitmap = null;
        // Returns null, with no resize, for an empty path, a missing or non-regular file, or data
        // that BitmapFactory cannot decode.
        if(imgPath == null || imgPath.equals("")){
            return bitmap ;
        }
        Log.i("====react=@@=imgPath2==",imgPath);
        File imgFile = new  File(imgPath);
        if(!imgFile.exists() || !imgFile.isFile()){
            return bitmap ;
        }

        bitmap = BitmapFactory.decodeFile(imgPath);
        if(bitmap == null){
            return bitmap ;
        }
        // A zero dimension keeps the decoded size, so that axis gets a scale of 1.00.
        if(new_width == 0){
            new_width = bitmap.getWidth();
        }
        if(new_height == 0){
            new_height = bitmap.getHeight();
        }

        return ResizeBitmap(bitmap,new_width,new_height);
    }

    public static String ByteToString(byte data)
    {
        String hex = "";
        // Masking after the shift drops sign-extended bits, so negative bytes still give nibbles
        // 0–15. For example, (byte)0xFF gives 15 and 15, which is "FF", and 0x3C gives "3C".
        hex += IntToHex((byte)((data >> 4) & 0x0f));
        hex += IntToHex((byte)(data & 0x0f));
        return hex;
    }

    public static String IntToHex(byte nibble)
    {
        String rel = "";
        switch (nibble)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Adding 0x30 maps 0–9 onto the ASCII digits '0'–'9'.
                rel = Character.toString((char)(nibble + 0x30));
                break;
            case 10: rel = "A"; break;
            case 11: rel = "B"; break;
            case 12: rel = "C"; break;
            case 13: rel = "D"; break;
            case 14: rel = "E"; break;
            case 15: rel = "F"; break;
            // Values outside 0–15 are only logged and give an empty string.
            default:
                Log.d("long", "ch is error ");

        }
        return rel;
    }
}
