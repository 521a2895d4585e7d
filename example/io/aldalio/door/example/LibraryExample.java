/*
 * Runs three library pieces in one Robolectric test started from main. A proxy observer is added
 * to AppLifecycleSubject while MainActivity is set up, paused and stopped, and is then removed.
 * Two threads are parked on a latch while AnrError.create runs with their name prefix, its chain
 * of causes is printed, and the latch then frees them. Last, if main got a path, the PNG becomes a
 * black-and-white matrix that is handed to MultiFinderReader.
 */
package io.aldalio.door.example;

import android.app.Activity;

import com.alibaba.ha.protocol.lifecycle.AppLifecycleSubject;
import com.alibaba.ha.protocol.lifecycle.LifecycleObserver;
import com.alibaba.motu.watch.a.AnrError;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.scankit.p.BinaryBitmap;
import com.huawei.hms.scankit.p.MultiFinderReader;
import com.huawei.hms.scankit.p.NotFoundException;
import com.huawei.hms.scankit.p.Result;

import io.aldalio.door.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * The library parts as other code uses them, under Robolectric: an AppLifecycleSubject observer that
 * prints what it gets while MainActivity starts and stops; AnrError over two threads named
 * "worker-..."; and MultiFinderReader decoding the PNG whose path is the first argument.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Key of a system property that carries main's first argument into the test, since JUnitCore
     * creates the test instance itself; an empty value means no scan.
     */
    private static final String PNG = "io.aldalio.door.example.png";

    public static void main(String[] args) {
        System.setProperty(PNG, args.length > 0 ? args[0] : "");
        for (Failure failure : JUnitCore.runClasses(LibraryExample.class).getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        // One handler implements every LifecycleObserver method, and each of them takes an
        // Activity first, so args[0] is that activity.
        LifecycleObserver observer = (LifecycleObserver) Proxy.newProxyInstance(LifecycleObserver.class.getClassLoader(),
                new Class<?>[] {LifecycleObserver.class}, (proxy, method, args) -> {
                    // equals is answered by identity, so looking this observer up matches only
                    // this proxy.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    System.out.println("lifecycle: " + method.getName() + " " + ((Activity) args[0]).getLocalClassName());
                    return null;
                });
        AppLifecycleSubject.getInstance().addObserver(observer);
        // Observer calls made while the activity is created, started, resumed, paused and stopped
        // print as lifecycle: method ActivityName.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        AppLifecycleSubject.getInstance().removeObserver(observer);

        // Keeps both threads alive and blocked until AnrError.create has run, so they exist when
        // it is called.
        CountDownLatch done = new CountDownLatch(1);
        for (String name : new String[] {"worker-1", "worker-2"}) {
            new Thread(() -> {
                try {
                    done.await();
                } catch (InterruptedException ignored) {
                }
            }, name).start();
        }
        // Walks the chain of causes, printing each cause's message as a thread name followed by
        // its stack trace.
        for (Throwable frame = AnrError.create("worker-", false).getCause(); frame != null; frame = frame.getCause()) {
            System.out.println("anr: thread " + frame.getMessage());
            for (StackTraceElement element : frame.getStackTrace()) {
                System.out.println("    at " + element);
            }
        }
        // Releases the two threads so they can end.
        done.countDown();

        String png = System.getProperty(PNG);
        if (!png.isEmpty()) {
            BufferedImage image = ImageIO.read(new File(png));
            int width = image.getWidth();
            int height = image.getHeight();
            // ARGB ints row by row, with the scan size equal to the width.
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)).getBlackMatrix());
            try {
                Result result = new MultiFinderReader().decode(bitmap, null);
                System.out.println("scan: " + result.getText() + " (" + result.getBarcodeFormat() + ")");
            } catch (NotFoundException e) {
                System.out.println("scan: no symbol found in " + png);
            }
        }
    }
}
