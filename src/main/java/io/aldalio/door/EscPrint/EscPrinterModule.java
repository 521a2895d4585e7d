/*
 * React Native module that turns a picture into ESC/POS bytes in memory, opens a socket, writes
 * the bytes and answers the JavaScript callback once. printImage and printTestPic differ only in
 * where the Bitmap comes from. Both hand it to print, which builds the stream with raster and
 * reports "success", an exception's text, or the missing-picture message.
 */
package io.aldalio.door.EscPrint;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Prints pictures on an ESC/POS printer reached over the network, at the host and port JavaScript
 * gives: ESC @, the picture as one GS v 0 raster image, then line feeds.
 */
public class EscPrinterModule extends ReactContextBaseJavaModule {
    /**
     * Milliseconds allowed for connecting only; the write that follows has no timeout of its own.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    public EscPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "EscPrinterModule";
    }

    @ReactMethod
    public void printImage(String host, int port, String imgPath, int width, int height, Callback callback) {
        // A null bitmap from PrinterUtils is answered with "no picture at " followed by the path.
        print(host, port, PrinterUtils.getBitmapByPath(imgPath, width, height), "no picture at " + imgPath, callback);
    }

    @ReactMethod
    public void printTestPic(String host, int port, Callback callback) {
        print(host, port, PrinterUtils.getTestPic(getReactApplicationContext()), "no test picture", callback);
    }

    private void print(String host, int port, Bitmap bitmap, String noPicture, Callback callback) {
        if (bitmap == null) {
            callback.invoke(noPicture);
            return;
        }
        // The whole job is built before connecting, so a failed connect sends nothing.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x1B);
        data.write('@');
        raster(bitmap, data);
        // Three line feeds advance the paper past the picture.
        data.write('\n');
        data.write('\n');
        data.write('\n');
        byte[] bytes = data.toByteArray();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // The socket closes when the try block ends, after the write returns.
            socket.getOutputStream().write(bytes);
        } catch (IOException e) {
            callback.invoke(e.toString());
            return;
        }
        // The bytes are logged as hex only after a successful send.
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(PrinterUtils.ByteToString(b));
        }
        Log.i("EscPrinterModule", hex.toString());
        callback.invoke("success");
    }

    /** GS v 0, normal size: width in bytes and height in dots, then a bit for each pixel, 1 = dark. */
    private static void raster(Bitmap bitmap, ByteArrayOutputStream data) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes: a width of 384 gives 48 bytes, and 385 gives 49, with
        // the last byte holding one dot.
        int widthBytes = (width + 7) / 8;
        data.write(0x1D);
        data.write('v');
        data.write('0');
        // Mode 0 is normal size; the width in bytes and the height in dots follow, low byte first,
        // so a height of 600 writes 0x58 and then 0x02.
        data.write(0);
        data.write(widthBytes & 0xFF);
        data.write(widthBytes >> 8);
        data.write(height & 0xFF);
        data.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                int dots = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isDark(bitmap.getPixel(x, y))) {
                        // The leftmost dot of each byte is its highest bit, so bit 0 sets 0x80 and
                        // bit 7 sets 0x01; dots past the width stay 0, so the padding prints
                        // white.
                        dots |= 0x80 >> bit;
                    }
                }
                data.write(dots);
            }
        }
    }

    private static boolean isDark(int pixel) {
        // Weighted luminance in integers: pure red gives 255 × 299 / 1000 = 76, which is dark, and
        // white gives 255, which is light. A pixel under half opacity counts as light whatever its
        // colour.
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < 128;
    }
}
