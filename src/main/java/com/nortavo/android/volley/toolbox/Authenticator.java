package com.nortavo.android.volley.toolbox;

import com.nortavo.android.volley.AuthFailureError;

/**
 * An interface for retrieving authentication tokens.
 */
public interface Authenticator {

    /** Synchronously retrieves an authentication token, which may require IO. */
    public String getAuthToken() throws AuthFailureError;

    /** Informs the authenticator that a token was rejected. */
    public void invalidateAuthToken(String token);
}
