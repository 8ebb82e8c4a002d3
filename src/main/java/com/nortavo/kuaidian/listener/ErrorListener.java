/*
 * Implements Volley's error callback with an empty body, so any request given this listener does
 * nothing when it fails.
 */
package com.nortavo.kuaidian.listener;

import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;

public class ErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
