/*
 * Decodes a Volley response body into the requested type with one shared Gson.
 * parseNetworkResponse reads the body in the charset named by the headers, defaulting to UTF-8. A
 * JSON object whose "code" is not "0" becomes an error carrying its "msg"; anything else is
 * converted and handed to the listener through deliverResponse. Form params are returned exactly
 * as given.
 */
package com.nortavo.kuaidian.connection;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.nortavo.android.volley.AuthFailureError;
import com.nortavo.android.volley.NetworkResponse;
import com.nortavo.android.volley.ParseError;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 用 Gson 把接口返回的 JSON 解析成指定类型的请求。
 * 返回的 code 不是 "0" 时按失败处理：错误回调收到 VolleyError，其 getMessage() 为服务器的 msg。
 */
public class GsonRequest<T> extends Request<T> {

    private static final Gson gson = new Gson();

    private final Type type;
    private final Response.Listener<T> listener;
    private final Map<String, String> params;

    /**
     * GET 请求，参数已拼在 url 上
     */
    public GsonRequest(int method, String url, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(method, url, type, null, listener, errorListener);
    }

    /**
     * POST 请求，params 作为表单提交
     */
    public GsonRequest(int method, String url, Type type, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // A missing or JSON-null code becomes null, which fails the check; a numeric 0
                // also passes, because getAsString gives "0".
                String code = object.has("code") && !object.get("code").isJsonNull() ? object.get("code").getAsString() : null;
                // Only objects are checked; a top-level array or primitive skips the code test and
                // goes straight to Gson.
                if (!"0".equals(code)) {
                    // msg may be null, which gives a VolleyError with no message.
                    String msg = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : null;
                    return Response.error(new VolleyError(msg));
                }
            }
            // Converts the tree that is already parsed, so the body is parsed only once.
            T result = gson.fromJson(element, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            // Catches malformed JSON, and a code or msg given as an object or array, whose
            // getAsString throws; each of these becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
