package com.alberia.amsubaselib.data.remote;

/**
 * 服务器接口
 */
public class BaseAPI {
    private final String baseUrl;

    private BaseAPI(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static class Creator {
        public static BaseAPI newApiService(String baseUrl) {
            return new BaseAPI(baseUrl);
        }
    }
}
