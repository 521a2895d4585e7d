/*
 * Runs a network diagnosis against a URL for a React Native screen and streams its progress to
 * JavaScript. doTask runs execRunnable, which checks the phone-state permission and then starts a
 * diagnosis service with this object as its listener. Each update from the service, and any
 * exception, is posted to mHandler, where UpdateResultRunnable appends it to the shared result
 * buffer and emits the whole log so far as a "NetTraceUpdate" event. When the service finishes,
 * the final log goes to the React callback.
 */
package io.aldalio.door.nettrace.Task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.aldalio.door.nettrace.LDNetDiagnoService.LDNetDiagnoListener;
import io.aldalio.door.nettrace.LDNetDiagnoService.LDNetDiagnoService;
import io.aldalio.door.nettrace.Utils.DeviceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetTraceTask implements LDNetDiagnoListener {
    private static LDNetDiagnoService _netDiagnoService;
    Activity context;
    ReactContext reactContext;
    public String url;
    com.facebook.react.bridge.Callback callback;

    /**
     * Lazily creates one static service on the first call and returns that same instance
     * afterwards.
     */
    public static LDNetDiagnoService getNetInstance() {
        if (null == _netDiagnoService) {
            _netDiagnoService = new LDNetDiagnoService();
        }
        return _netDiagnoService;
    }

    public NetTraceTask(ReactContext reactContext, Activity context, String url, com.facebook.react.bridge.Callback callback) {
        // Field initializers, including result = null and mHandler, run before this body, so this
        // assignment is the buffer that updates append to.
        result = new StringBuffer("");
        this.reactContext = reactContext;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    public void doTask() {
        // A NetTraceTask always passes this check, so the runnable runs on the calling thread.
        if (this instanceof NetTraceTask) {
            this.getExecRunnable().run();
        } else {
            Thread thread = new Thread(this.getExecRunnable());
            thread.start();
        }
    }

    public Runnable getExecRunnable() {
        return execRunnable;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this task, so
     * every posted update runs on that thread.
     */
    private Handler mHandler = new Handler();

    StringBuffer result = null;

    public void setResult(String result) {
        // Captures everything after "rom " up to the last blank line because the match is greedy:
        // "trace from a.b\nhop\n\nend" yields "a.b\nhop".
        Pattern pattern = Pattern.compile("(?<=rom )[\\w\\W]+(?=\\n\\n)");
        Matcher matcher = pattern.matcher(result);
        // 查找字符串中是否有匹配正则表达式的字符/字符串
        if (matcher.find()) {
            mHandler.post(new UpdateResultRunnable(matcher.group(0) + "\n"));
        }
    }

    public Runnable execRunnable = new Runnable() {
        public void run() {
            try {
                // Without READ_PHONE_STATE the permission is requested with code 1 and no
                // diagnosis starts; doTask has to run again once it is granted.
                if (!(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(context, new String[]{
                            Manifest.permission.READ_PHONE_STATE
                    }, 1);
                } else {
                    LDNetDiagnoService netDiagnoService = new LDNetDiagnoService(context.getApplicationContext(),
                            "NetworkDiagnosis", "网络诊断应用", DeviceUtils.getVersion(context), "", "", url, "", "",
                            "", "", NetTraceTask.this);
                    netDiagnoService.stopNetDialogsis();
                    netDiagnoService.setIfUseJNICTrace(true);
                    netDiagnoService.execute();
                }
            } catch (Exception exception) {
                mHandler.post(new UpdateResultRunnable(exception.toString() + "\n"));
            }
        }
    };

    public class UpdateResultRunnable implements Runnable {
        String resultString;

        public UpdateResultRunnable(String str) {
            this.resultString = str;
        }

        @Override
        public void run() {
            Log.i("NetTraceUpdate==", resultString);
            // The buffer keeps the whole log, and each event carries all of it rather than only
            // the new piece.
            result.append(resultString);
            try {
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("url", url);
                writableMap.putString("log", result.toString());
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NetTraceUpdate",
                        writableMap);
            }  catch (Exception e) {
            }
        }
    }

    @Override
    public void OnNetDiagnoFinished(String logString) {
        // The finished log goes only to the callback; no NetTraceUpdate event is emitted for it
        // here.
        if (callback != null)
            this.callback.invoke(logString);

    }

    @Override
    public void OnNetDiagnoUpdated(String result) {
        mHandler.post(new UpdateResultRunnable(result));
    }
}
