/*
 * Sends form POSTs to the platform server, downloads files into the cache folders and builds
 * signed query strings. doPost and download both enqueue on one shared OkHttpClient and return at
 * once. doPost hands its answer to the StringCallback on the main thread, while download reports
 * through the caller's Handler with the DOWNLOAD_* codes. The two signing methods share one
 * private routine and differ only in whether values are URL-encoded.
 */
package com.sy277.sdk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.utils.PhoneUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP to the platform server. Answers reach the StringCallback on the main thread, because
 * BaseSDK's callbacks build dialogs from them.
 */
public class OkHttpHelper {

    /** download messages: 0 size, 1 percent, 2 saved ("icon" = path), 3 failed */
    public static final int DOWNLOAD_SIZE = 0;
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_DONE = 2;
    public static final int DOWNLOAD_FAILED = 3;

    private static final OkHttpHelper instance = new OkHttpHelper();

    public static OkHttpHelper getInstance() {
        return instance;
    }

    /**
     * One client serves every call, so requests share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Form-POSTs params to Constant.HTTP_URL + path; the callback gets the body, or "" on failure.
     */
    public void doPost(String path, TreeMap<String, String> params, final StringCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty field rather than dropped.
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // HTTP_URL is read on each call, so changing it affects later requests; path is appended
        // as is, so INIT gives the base URL followed by /sdkapi/init.
        Request request = new Request.Builder().url(Constant.HTTP_URL + path).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                deliver("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    // A response with any status reaches the callback with its body; only a
                    // network failure gives "". The try block closes the body after reading it.
                    deliver(body == null ? "" : body.string());
                }
            }

            private void deliver(final String result) {
                // OkHttp calls back on its own worker thread, so the result is posted to the main
                // thread before the callback runs.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Saves url as fileName (an .apk in CacheManager's apk dir, anything else in the external
     * cache dir) and reports to handler: what 0 arg1 = size, what 1 arg1 = percent, what 2 with
     * data "icon" = the saved path, what 3 on failure.
     */
    public void download(String url, final Handler handler, final String fileName) {
        File dir = fileName.endsWith(".apk") ? CacheManager.getInstance().getApkDir()
                : PhoneUtils.getContext().getExternalCacheDir();
        final File file = new File(dir, fileName);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(DOWNLOAD_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        handler.sendEmptyMessage(DOWNLOAD_FAILED);
                        return;
                    }
                    // contentLength is -1 when the server sends no length; arg1 then carries -1,
                    // and progress stays at 0 until the done message.
                    long size = body.contentLength();
                    handler.sendMessage(handler.obtainMessage(DOWNLOAD_SIZE, (int) size, 0));
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // With size 20000 and done 8192, this gives 819200 / 20000 = 40
                            // percent; multiplying before dividing keeps the integer result from
                            // flooring to 0.
                            int percent = size > 0 ? (int) (done * 100 / size) : 0;
                            // A message is sent only when the percent changes, so a large file
                            // sends one message per percent step rather than one per read.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                handler.sendMessage(handler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0));
                            }
                        }
                    }
                    // The done message goes out after the streams are closed, so the file is
                    // complete when the handler reads its path.
                    Message msg = handler.obtainMessage(DOWNLOAD_DONE);
                    Bundle data = new Bundle();
                    data.putString("icon", file.getPath());
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write failure removes the partial file before failure is reported.
                    file.delete();
                    handler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            }
        });
    }

    /**
     * The pay data: the sorted pairs with URL-encoded values, then "&sign=" and the MD5 of the
     * plain pairs followed by signKey.
     */
    public String encryptPayData(TreeMap<String, String> params, String signKey) throws UnsupportedEncodingException {
        return signed(params, signKey, true);
    }

    /**
     * Like encryptPayData, with the values left as they are.
     */
    public String encryptData(TreeMap<String, String> params, String signKey) throws UnsupportedEncodingException {
        return signed(params, signKey, false);
    }

    private String signed(TreeMap<String, String> params, String signKey, boolean urlEncode) throws UnsupportedEncodingException {
        // plain feeds the signature and out is what gets returned; both walk the TreeMap in sorted
        // key order, so the same pairs always sign the same way.
        StringBuilder plain = new StringBuilder();
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            plain.append(e.getKey()).append('=').append(value).append('&');
            out.append(e.getKey()).append('=').append(urlEncode ? URLEncoder.encode(value, "UTF-8") : value).append('&');
        }
        // Drops plain's trailing '&'; out keeps its own, which "sign=" follows.
        if (plain.length() > 0) plain.setLength(plain.length() - 1);
        // With {a=1, b=x y} and key K, URL-encoding returns a=1&b=x+y&sign= followed by the MD5 of
        // "a=1&b=x yK", and the unencoded form keeps b=x y; empty params sign just the key.
        return out.append("sign=").append(MD5Utils.encode(plain + signKey)).toString();
    }
}
