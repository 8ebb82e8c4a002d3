/*
 * Abstract base for request classes: it stores the Context passed to its constructor for
 * subclasses to read through getContext, and takes on the Response success and error listener
 * roles, while login and getRequest have empty bodies here.
 */
package com.nortavo.kuaidian.connection;

import android.content.Context;

import com.nortavo.android.volley.Response;

import java.util.HashMap;

public abstract class ConnectionBase<T> implements
        Response.Listener, Response.ErrorListener {

    public interface SuccessCallBack {
        void onSuccess(Object object);
    }

    public interface FailCallBack {
        void onFailed();
    }

    private Context context;

    public ConnectionBase(Context context) {
        this.context = context;
    }

    public void login(String urlStr) {
    }

    protected Context getContext() {
        return context;
    }

    private void getRequest(HashMap<String, String> params, String methodName) {
    }
}
