/*
 * A ServerSocket on this machine receives what the module sends: printer gives the job its port
 * and returns every byte written before the connection closes. The tests check the ESC/POS bytes
 * for a picture file and for the module's test picture. They also check the callback messages when
 * the file is missing or nobody listens.
 */
package io.aldalio.door.EscPrint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.aldalio.door.AppTest;

import org.junit.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;

public class EscPrinterModuleTest extends AppTest {
    private final Answer answer = new Answer();

    /** What a printer listening on this machine receives while the job runs; null when nothing connects. */
    private static byte[] printer(IntConsumer job) throws IOException {
        try (ServerSocket printer = new ServerSocket(0)) {
            // accept waits at most one second and then throws SocketTimeoutException, which
            // becomes null; readAllBytes returns only once the module closes its end.
            printer.setSoTimeout(1000);
            job.accept(printer.getLocalPort());
            try (Socket socket = printer.accept()) {
                return socket.getInputStream().readAllBytes();
            } catch (SocketTimeoutException nothing) {
                return null;
            }
        }
    }

    @Test
    public void printsAPictureAsARasterImage() throws Exception {
        start();
        BufferedImage picture = new BufferedImage(16, 2, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 2; y++) {
            // Each 16-pixel row packs into 2 bytes, the black half 0xFF and the white half 0x00.
            for (int x = 0; x < 16; x++) picture.setRGB(x, y, (x < 8 ? Color.BLACK : Color.WHITE).getRGB());
        }
        File png = File.createTempFile("half", ".png");
        ImageIO.write(picture, "png", png);
        byte[] sent = printer(port -> module(EscPrinterModule.class).printImage("127.0.0.1", port, png.getPath(), 0, 0, answer));
        assertEquals("success", answer.next());
        // ESC @ resets the printer, and GS v 0 with mode 0 starts a raster image 2 bytes across
        // and 2 rows high, low byte first. The 4 data bytes and three line feeds follow.
        assertArrayEquals(new byte[] {0x1B, '@', 0x1D, 'v', '0', 0, 2, 0, 2, 0, (byte) 0xFF, 0, (byte) 0xFF, 0, '\n', '\n', '\n'}, sent);

        sent = printer(port -> module(EscPrinterModule.class).printTestPic("127.0.0.1", port, answer));
        assertEquals("success", answer.next());
        assertArrayEquals(new byte[] {0x1B, '@', 0x1D, 'v', '0', 0, 13, 0, 100, 0}, Arrays.copyOf(sent, 10));
        // 13 bytes by 100 rows: 10 header bytes, 1300 data bytes and 3 line feeds.
        assertEquals(10 + 13 * 100 + 3, sent.length);
    }

    @Test
    public void noPictureOrNoPrinterIsAnError() throws Exception {
        start();
        assertNull(printer(port -> module(EscPrinterModule.class).printImage("127.0.0.1", port, "/no/such.png", 0, 0, answer)));
        assertEquals("no picture at /no/such.png", answer.next());

        int closed;
        // Closing the socket frees the port, so the connect that follows is refused.
        try (ServerSocket nobody = new ServerSocket(0)) {
            closed = nobody.getLocalPort();
        }
        module(EscPrinterModule.class).printTestPic("127.0.0.1", closed, answer);
        assertTrue(answer.next().toString().contains("Connection refused"));
    }
}
