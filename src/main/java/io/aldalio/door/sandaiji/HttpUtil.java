/*
 * Wraps one shared OkHttp client to send form requests from React Native and answers through a
 * React callback. init must run before getInstance. After that, setConfig, setData and fetchData
 * act on state kept in the singleton, so settings and the form body carry over to later requests
 * until changed. fetchData builds the request, optionally moving the form into the URL for GET,
 * and enqueues it. OkHttp's callback then reports either the status, headers and body, or a saved
 * image path, as a map whose code is -1 on failure.
 */
package io.aldalio.door.sandaiji;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/*******
 *  OKhttp 代理封装。
 */
public class HttpUtil {
    private static final HttpUtil ourInstance = new HttpUtil();
    /**
     * In milliseconds; also the smallest timeout setConfig accepts.
     */
    private final int DEFAULT_TIMEOUT = 60 * 1000;
    private final String DEFAULT_CHARSET = "utf-8";
    private String charset = DEFAULT_CHARSET;
    private Context context;
    private OkHttpClient okHttpClient;
    // 是否支持跳转默认不支持。
    private boolean isRedirects = false;

    private MediaType type;
    private RequestBody body;
    private Request request;

    /**
     * Names listed here keep their underscores when form keys and header names are rewritten.
     */
    private List<String> ignoreParamList = new ArrayList<>();

    private int timeout = DEFAULT_TIMEOUT;

    private boolean castGet = false;

    public static HttpUtil getInstance() {
        if (ourInstance.context == null)
            throw new IllegalStateException("must call init before getInstance()");
        return ourInstance;
    }

    /**
     * Resets redirects, timeout, charset and the last request, but leaves castGet, the ignore list
     * and the form body from earlier calls.
     */
    public static void init(Context mContext) {
        ourInstance.isRedirects = false;
        ourInstance.timeout = ourInstance.DEFAULT_TIMEOUT;
        ourInstance.charset = ourInstance.DEFAULT_CHARSET;
        ourInstance.request = null;
        ourInstance.context = mContext;

    }

    private HttpUtil() {
        body = null;
        request = null;
    }

    /**
     * 获取跳转
     *
     * @param config
     */

    public void setConfig(Map<String, String> config) {

        if (config != null) {

            if (config.containsKey("redirects")) {
                // Only switches redirects on; a later config cannot switch them off, only init
                // can.
                if (config.get("redirects").toLowerCase().equals("true")) {
                    this.isRedirects = true;
                }
            }
            if (config.containsKey("timeout")) {
                int time = Tools.toInt(config.get("timeout"), DEFAULT_TIMEOUT);
                // Values below 60000 ms are ignored, so "30000" leaves the current timeout while
                // "90000" replaces it.
                if (time >= DEFAULT_TIMEOUT) {
                    this.timeout = time;
                }
            }

            if (config.containsKey("responseCharset")) {
                if (!TextUtils.isEmpty(config.get("responseCharset"))) {
                    this.charset = config.get("responseCharset");
                }
            }

            if (config.containsKey("castGet")) {
                if (!TextUtils.isEmpty(config.get("castGet"))) {
                    this.castGet = "true".equalsIgnoreCase(config.get("castGet"));
                }
            }

            // The ignore list is cleared on every non-null config, so names from an earlier call
            // do not carry into the next one.
            if (ignoreParamList != null && ignoreParamList.size() > 0) {
                ignoreParamList.clear();
            }

            if (config.containsKey("ignoreTransformParam")) {
                String ignoreTransformParam = config.get("ignoreTransformParam");
                if (!TextUtils.isEmpty(ignoreTransformParam)) {
                    // Split on commas without trimming: "user_id, app_key" gives "user_id" and "
                    // app_key", and the second never equals a key.
                    String[] params = ignoreTransformParam.split(",");
                    for (String param : params) {
                        ignoreParamList.add(param);
                    }
                }
            }
        }
    }

    public void setData(Map<String, String> data) throws UnsupportedEncodingException {
        type = MediaType.parse("text/html;charset=utf-8");
        FormBody.Builder builder = new FormBody.Builder();
        if (data != null) {
            Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                if (!ignoreParamList.contains(key)) {
                    // Underscores become hyphens unless the key is listed, so "user_name" is sent
                    // as "user-name".
                    key = entry.getKey().replaceAll("_", "-");
                }
                builder.add(key, entry.getValue());
            }
        }
        // With null data this is an empty form body.
        body = builder.build();
    }


    public void fetchData(String url, Map<String, String> header, boolean isImg, final boolean isGet, final Callback rnCallback) throws UnsupportedEncodingException {
        boolean useGet = isGet;
        if (this.castGet) {
            Log.d("HttpUtil:castGet", String.valueOf(this.castGet));
            String body = GetRequestBodyAsString();
            if (!TextUtils.isEmpty(body)) {
                url += "?" + body;
            }
            setData(null);
            useGet = true;
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (header != null) {
            for (String headerName : header.keySet()) {
                if (TextUtils.isEmpty(headerName)) continue;
                String headerValue = header.get(headerName);
                if (!ignoreParamList.contains(headerName)) {
                    headerName = headerName.replaceAll("_", "-");
                }
                // header() replaces any earlier value of the same name, so two keys that map to
                // one hyphenated name keep only one value.
                requestBuilder.header(headerName, headerValue);
            }
        }
        // Image requests always use GET, whatever isGet says.
        if (useGet || isImg) {
            request = requestBuilder.get().build();
        } else {
            request = requestBuilder.post(body).build();
        }
        if (request != null) {
            // enqueue returns at once, and both callbacks below run on an OkHttp worker thread
            // rather than the caller's.
            createClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 提交失败回调这些
                    e.printStackTrace();
                    callbackErr("网络请求失败", rnCallback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 提交成功
                    if (isImg) {
                        // 针对图片关键字进行拉起。	表示在拉取图片。
                        verifyImgData(response, rnCallback);
                    } else {
                        verifyMetadata(response, rnCallback);
                    }
                }
            });
        } else {
            callbackErr("请求错误", rnCallback);
        }
    }

    private OkHttpClient createClient() {

        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        // 配置超时设置
        okHttpClient = okHttpClient.newBuilder()
                .followRedirects(isRedirects) //是否支持跳转。
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        Log.d("createClient:setTimeout", "" + timeout);
        return okHttpClient;
    }


    private String outFilePath;

    private void verifyImgData(Response response, Callback rnCallback) {
        //加载时 先删除上次的图片
        if (outFilePath != null) {
            File old = new File(outFilePath);
            old.delete();
        }
        outFilePath = context.getFilesDir() + "/" + System.currentTimeMillis() + ".jpg";
        File pictureFile = new File(outFilePath);
        if (!pictureFile.getParentFile().exists()) {
            pictureFile.getParentFile().mkdirs();
        }
        WritableNativeMap result = new WritableNativeMap();
        InputStream inputStream = response.body().byteStream();
        // This short-circuits, so the body is never copied when the status is not 2xx.
        boolean flag = response.isSuccessful() && copyToFile(inputStream, pictureFile);
        response.close();
        if (flag) {
            result.putInt("code", 0);
            result.putString("msg", "获取图片成功");
            result.putString("path", pictureFile.getAbsolutePath());
        } else {
            // -10 marks an error status or a failed image write, apart from -1 for network and read
            // errors.
            result.putInt("code", -10);
            result.putString("msg", "未获取到图片");
        }
        rnCallback.invoke(result);
    }

    private void verifyMetadata(Response response, Callback rnCallback) {
        WritableNativeMap result = new WritableNativeMap();
        try {
            // The HTTP status is passed on unchanged, so a 404 arrives with code 404 and its body,
            // not as an error. Reading the body as a string consumes and closes it.
            result.putInt("code", response.code());
            result.putString("headers", response.headers().toString());
            result.putString("body", response.body().string());
            rnCallback.invoke(result);
        } catch (IOException e) {
            result.putInt("code", -1);
            result.putString("msg", "IOException:" + e.getMessage());
            rnCallback.invoke(result);
        }
    }

    public boolean copyToFile(InputStream inputStream, File destFile) {

        try {
            if (destFile.exists()) {
                destFile.delete();
            }

            FileOutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at the end of the stream, which ends the loop; each chunk is at
                // most 4096 bytes.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.flush();
                try {
                    // Forces the written bytes to the device before the path is reported; a failed
                    // sync reports the copy as failed.
                    out.getFD().sync();
                } catch (IOException e) {
                    return false;
                }
                out.close();
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    private void callbackErr(String err, Callback rnCallback) {
        WritableNativeMap result = new WritableNativeMap();
        // -1 marks a network failure, the same code verifyMetadata uses for a body read error.
        result.putInt("code", -1);
        result.putString("msg", err);
        rnCallback.invoke(result);
    }

    public String GetRequestBodyAsString() {

        if (this.body == null) {
            return null;
        }

        try {
            final Buffer buffer = new Buffer();
            // Serializes the form as its URL-encoded text, so fields a=1 and b=2 become "a=1&b=2";
            // null means there was no body or the write failed.
            this.body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return null;
        }
    }
}
