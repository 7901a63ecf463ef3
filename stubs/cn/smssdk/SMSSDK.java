/*
 * Stand-in for MobTech SMSSDK (not served): asks the backend stand-in (system property
 * server.url) to issue a verification code for the number, as Mob's SMS service would; the backend
 * later checks that code on register, reset and phone binding. Results reach the registered
 * handlers on a worker thread, as the SDK delivers them.
 */
package cn.smssdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(final String tempCode, final String zone, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                Object data;
                try {
                    String body = "tempCode=" + enc(tempCode) + "&zone=" + enc(zone) + "&phone=" + enc(phone);
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            System.getProperty("server.url", "http://203.0.113.10:8081/intellingence-web/") + "sms/code").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (status == 200) {
                        result = RESULT_COMPLETE;
                        data = Boolean.FALSE; // no smart verification
                    } else {
                        result = RESULT_ERROR;
                        data = reply; // the service's JSON reply, as its callers parse it
                    }
                } catch (IOException e) {
                    result = RESULT_ERROR;
                    data = e;
                }
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        }).start();
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
