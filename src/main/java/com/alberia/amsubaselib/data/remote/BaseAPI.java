/*
 * Asks the server for the newest firmware that matches a model and hardware version, using one
 * shared OkHttp client. It hands the status code and body text to an ApiCallback. Instances come
 * only from Creator, and the system property server.url, when set, replaces the base address
 * passed in.
 */
package com.alberia.amsubaselib.data.remote;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器接口。地址可由系统属性 server.url 指定
 */
public class BaseAPI {
    private static final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;

    private BaseAPI(String baseUrl) {
        this.baseUrl = System.getProperty("server.url", baseUrl);
    }

    public interface ApiCallback {
        void onResponse(int code, String body);

        void onFailure(IOException e);
    }

    /** 设备型号与硬件版本对应的最新固件，回调在网络线程 */
    public void getHardwareVersion(String modelNumber, String hardWareVersion, final ApiCallback callback) {
        // The base is joined to the path by plain concatenation, so it needs a trailing slash: a
        // base ending in "/api/" gives "/api/firmware/version".
        HttpUrl url = HttpUrl.parse(baseUrl + "firmware/version").newBuilder()
                .addQueryParameter("modelNumber", modelNumber)
                .addQueryParameter("hardWareVersion", hardWareVersion).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status, including error codes, arrives here with its code; string()
                // reads the whole body and closes it.
                callback.onResponse(response.code(), response.body().string());
            }
        });
    }

    public static class Creator {
        public static BaseAPI newApiService(String baseUrl) {
            return new BaseAPI(baseUrl);
        }
    }
}
