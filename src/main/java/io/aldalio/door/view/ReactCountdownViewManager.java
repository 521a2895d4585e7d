package io.aldalio.door.view;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Locale;

/**
 * The native view "ReactCountdownView": its "time" prop (seconds left) starts a countdown shown as
 * mm:ss, one step a second down to 00:00. Setting the prop again restarts it.
 */
public class ReactCountdownViewManager extends SimpleViewManager<TextView> {
    private static final long SECOND = 1000;

    @Override
    public String getName() {
        return "ReactCountdownView";
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        return new TextView(reactContext);
    }

    @ReactProp(name = "time")
    public void setTime(final TextView view, int seconds) {
        // The running timer is kept in the view's tag, so a new time cancels it.
        CountDownTimer running = (CountDownTimer) view.getTag();
        if (running != null) {
            running.cancel();
        }
        CountDownTimer timer = new CountDownTimer(seconds * SECOND, SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(view, (millisUntilFinished + SECOND - 1) / SECOND);
            }

            @Override
            public void onFinish() {
                show(view, 0);
            }
        };
        view.setTag(timer);
        timer.start();
    }

    private static void show(TextView view, long seconds) {
        view.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
