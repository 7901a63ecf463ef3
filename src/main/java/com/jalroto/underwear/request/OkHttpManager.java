/*
 * Wraps one OkHttpClient with 15 s connect and 30 s read timeouts and a cookie jar persisted to
 * SharedPreferences, so a login session survives restarts. GET and DELETE put parameters in the
 * query, POST sends them as a form, and postFiles sends multipart. Parameters always pass through
 * nonNull, which drops null values. These requests go through enqueue, which reads the body on
 * OkHttp's thread and posts the callback to the main thread. download streams to a file and calls
 * its listener on the OkHttp thread instead.
 */
package com.jalroto.underwear.request;

import android.os.Handler;
import android.os.Looper;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jalroto.underwear.MPApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：带持久化 cookie 的会话，回调在主线程执行（下载回调除外）
 */
public class OkHttpManager {

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static OkHttpManager instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * onSuccess gets the body of every completed response whatever its HTTP status, so error
     * bodies arrive there too. onFailure covers connection errors and body-read errors.
     */
    public interface OkHttpCallback {
        void onSuccess(Call call, String result);

        void onFailure(IOException e);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /**
         * Percent from 0 to 100, called only when the server sends a content length.
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new SessionCookieJar())
                .build();
    }

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * For example, {page=1, q=null} becomes ?page=1, and values are sent through String.valueOf.
     */
    public void getByAsyn(String url, Map<String, Object> params, OkHttpCallback callback) {
        enqueue(new Request.Builder().url(withQuery(url, params)).get().build(), callback);
    }

    public void deleteByAsyn(String url, Map<String, Object> params, OkHttpCallback callback) {
        enqueue(new Request.Builder().url(withQuery(url, params)).delete().build(), callback);
    }

    public void postByAsyn(String url, Map<String, Object> params, OkHttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : nonNull(params).entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * Every file is labelled image/jpeg whatever its real type, and uses its own name as the part
     * filename. The files map is not null-checked.
     */
    public void postFiles(String url, Map<String, Object> params, Map<String, File> files, OkHttpCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : nonNull(params).entrySet()) {
            body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * 下载文件到 dir/fileName，回调在下载线程执行
     */
    public void download(String url, final String dir, final String fileName, final OnDownloadListener listener) {
        // Runs on OkHttp's callback thread, so the listener must hop to the UI thread itself.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body()) {
                    // A failed status becomes an IOException, so it goes through the same
                    // delete-and-report path below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The mkdirs result is ignored. If the directory still cannot be created,
                    // FileOutputStream throws and the download fails.
                    file.getParentFile().mkdirs();
                    // -1 when the length is unknown, and then no progress is reported.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                // Long arithmetic avoids overflow on large files. For example,
                                // 4096 of 16384 bytes gives 25.
                                listener.onDownloading((int) (done * 100 / total));
                            }
                        }
                    }
                    // Called after the inner try has closed both streams, so the file is complete.
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Any exception, including one thrown from a listener callback, deletes the
                    // partial file before reporting failure.
                    file.delete();
                    listener.onDownloadFailed(e);
                }
            }
        });
    }

    private void enqueue(Request request, final OkHttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final String body;
                try (ResponseBody responseBody = response.body()) {
                    // The body is read here on the network thread, because string() blocks until
                    // the whole body arrives.
                    body = responseBody.string();
                } catch (final IOException e) {
                    // Reuses onFailure, so body-read errors also reach the callback on the main
                    // thread.
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(call, body);
                    }
                });
            }
        });
    }

    private static HttpUrl withQuery(String url, Map<String, Object> params) {
        // HttpUrl.parse returns null for a malformed URL, which makes this line throw
        // NullPointerException.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, Object> entry : nonNull(params).entrySet()) {
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    /**
     * 空值参数不发送
     */
    private static Map<String, Object> nonNull(Map<String, Object> params) {
        // LinkedHashMap keeps the caller's parameter order.
        Map<String, Object> result = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * 会话 cookie 保存在 SharedPrefsCookiePersistor 中，重启后仍保持登录
     */
    private static class SessionCookieJar implements CookieJar {

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // A new persistor is built on each call over the same preferences. Cookies from every
            // host are saved together.
            new SharedPrefsCookiePersistor(MPApp.getInstance()).saveAll(cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (Cookie cookie : new SharedPrefsCookiePersistor(MPApp.getInstance()).loadAll()) {
                // Expired cookies, and those whose domain or path does not fit the request, are
                // skipped.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
