/*
 * doTask builds an LDNetDiagnoService with this object as its listener and starts it with execute.
 * The service reports text through OnNetDiagnoUpdated, which posts each piece to the UI thread,
 * appends it to result and puts the whole accumulated text in resultView. OnNetDiagnoFinished does
 * nothing, so the view keeps whatever the last update left.
 */
package io.aldalio.door.nettrace.Task;

import android.app.Activity;
import android.widget.TextView;

import io.aldalio.door.nettrace.LDNetDiagnoService.LDNetDiagnoListener;
import io.aldalio.door.nettrace.LDNetDiagnoService.LDNetDiagnoService;
import io.aldalio.door.nettrace.Utils.DeviceUtils;

/**
 * Runs one network diagnosis for url, as NetTraceTask does, and shows the growing log in a
 * TextView on the UI thread.
 */
public class TraceTask implements LDNetDiagnoListener {
    private final Activity context;
    private final String url;
    private final TextView resultView;
    /**
     * Read and written only inside the posted runnables, so the UI thread alone touches it.
     */
    private final StringBuilder result = new StringBuilder();

    public TraceTask(Activity context, String url, TextView resultView) {
        this.context = context;
        this.url = url;
        this.resultView = resultView;
    }

    public void doTask() {
        new LDNetDiagnoService(context.getApplicationContext(), "NetworkDiagnosis", "网络诊断应用",
                DeviceUtils.getVersion(context), "", "", url, "", "", "", "", this).execute();
    }

    @Override
    public void OnNetDiagnoFinished(String log) {
    }

    @Override
    public void OnNetDiagnoUpdated(final String log) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result.append(log);
                resultView.setText(result);
            }
        });
    }
}
