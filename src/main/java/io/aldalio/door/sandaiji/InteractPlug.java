/*
 * Bridges calls from React Native JavaScript to native Android work through one shared instance.
 * HttpRequest reads the header, config and data maps of an option object and flattens each into a
 * string map. It hands config and data to HttpUtil, then asks HttpUtil to fetch the URL with the
 * headers, the two booleans and the success callback. saveTXT either copies text to the clipboard
 * or writes it to a UTF-8 file in external storage, reporting the outcome through a callback.
 */
package io.aldalio.door.sandaiji;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class InteractPlug {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    public final static InteractPlug interactPlug = new InteractPlug();

    public static InteractPlug getInstance() {
        return interactPlug;
    }

    String cookie;

    /**
     * Expects option to carry maps under header, config and data, a string url and booleans isGet
     * and isGetImg, since each is read and logged before any request is made.
     */
    public void HttpRequest(ReadableMap option, com.facebook.react.bridge.Callback successCallback, com.facebook.react.bridge.Callback errorCallback, Context context) throws UnsupportedEncodingException {

        ReadableMap headerMap = option.getMap("header");//RN传过来的header对应的map
        ReadableMap configMap = option.getMap("config");//RN传过来的config的map
        ReadableMap dataMap = option.getMap("data");//RN传过来的data对应的map

        String url = option.getString("url");

        Log.d("appdev", "=========================================================================================");
        Log.d("appdev:url", url);
        Log.d("appdev:heardMap", headerMap.toString());
        Log.d("appdev:configMap", configMap.toString());
        Log.d("appdev:dataMap", dataMap.toString());

        Map<String, String> headerMap2 = RnToMap(headerMap);
        Map<String, String> configMap2 = RnToMap(configMap);
        Map<String, String> dataMap2 = RnToMap(dataMap);

        boolean isGet = option.getBoolean("isGet");
        boolean isGetImg = option.getBoolean("isGetImg");

        // Config and data reach HttpUtil as state on its shared instance rather than as fetchData
        // arguments, so they are set before fetchData is called below.
        HttpUtil.init(context);
        HttpUtil.getInstance().setConfig(configMap2);
        HttpUtil.getInstance().setData(dataMap2);

        Log.d("appdev", "=========================================================================================");
        HttpUtil.getInstance().fetchData(url, headerMap2, isGetImg, isGet, successCallback);
    }

    /**
     * Flattens one level of a React Native map so that every value becomes a string: booleans
     * become "true" or "false", and nested maps and arrays become their toString text instead of
     * being converted further.
     */
    private Map<String, String> RnToMap(ReadableMap readableMap) {
        Map<String, String> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = readableMap.getType(key);
            switch (readableType) {
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key) + "");
                    break;
                case Number:
                    // Whole numbers arrive as "2", others with their fraction, as "1.5".
                    double number = readableMap.getDouble(key);
                    // Casting to long drops any fraction, so the comparison holds only for whole
                    // values: 3.0 gives "3", while 2.5 casts to 2, fails the test and gives "2.5".
                    map.put(key, number == (long) number ? (long) number + "" : number + "");
                    break;
                case Map:
                    map.put(key, readableMap.getMap(key).toString());
                    break;
                case Array:
                    map.put(key, readableMap.getArray(key).toString());
                    break;
                case Null:
                default:
                    map.put(key, readableMap.getString(key));
                    break;
            }
        }
        return map;
    }


    /**
     * btn selects the action. Any value other than the two labels does nothing and invokes neither
     * callback.
     */
    public void saveTXT(String btn, String text, Context context, com.facebook.react.bridge.Callback successCallback, com.facebook.react.bridge.Callback errorCallback) {
        Log.d("appdev", "saveTXT");
        // Each branch invokes at most one callback, as React Native allows a callback to be
        // invoked only once.
        if (btn.equals("复制")) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", text);
            cm.setPrimaryClip(clipData);
            successCallback.invoke("复制成功");
            Log.d("appdev", "复制成功");
        } else if (btn.equals("保存")) {
            // The file name is fixed and sits at the top of external storage, so every save
            // targets the same file.
            String s = Environment.getExternalStorageDirectory() + File.separator + "查询信息.txt";
            File file = new File(s);
            // An existing file of that name is removed first, so each save replaces the previous
            // content.
            if (file.exists()) {
                file.delete();
            }
            try {
                if (!file.exists()) file.createNewFile();
                // The try-with-resources block closes the writer even when writing fails; the
                // IOException is then caught below and reported through errorCallback.
                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(s), "UTF-8")) {
                    outputStreamWriter.write(text);
                    outputStreamWriter.flush();
                }
                successCallback.invoke("保存成功");
                Log.d("appdev", "保存成功");
            } catch (IOException e) {
                e.printStackTrace();
                errorCallback.invoke("保存失败");
            }
        }
    }
}
