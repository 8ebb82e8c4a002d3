/*
 * Stand-in for SMSSDK (sign-in codes sent by text message). getVerificationCode asks the API
 * stand-in to issue a code for the phone: an HTTP POST to http://shop-api.example/Sms/send with
 * phone and country, on a background thread (the JVM's proxy setting routes it to the stand-in,
 * which keeps the code and logs the text message). Then every registered EventHandler is told.
 */
package cn.smssdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String SEND_URL = "http://shop-api.example/Sms/send";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Unlike the real SMSSDK, whose own service sends the text, this stub posts phone and country
     * to the app's API host on a new thread; a "code" other than "0", or a network or JSON
     * failure, reaches the handlers as RESULT_ERROR.
     */
    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = post(SEND_URL, "phone=" + URLEncoder.encode(phone, "UTF-8")
                            + "&country=" + URLEncoder.encode(country, "UTF-8"));
                    String code = answer.optString("code");
                    if ("0".equals(code)) {
                        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, answer.opt("data"));
                    } else {
                        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(code, answer.optString("msg")));
                    }
                } catch (IOException | JSONException e) {
                    afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error("-1", "网络异常！"));
                }
            }
        }).start();
    }

    private static void afterEvent(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }

    /** The Throwable handed to the EventHandlers on failure: its message is JSON. */
    private static Throwable error(String status, String description) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Throwable(json.toString());
    }

    private static JSONObject post(String url, String form) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
