/* Stand-in for the WeChat SDK's IWXAPI (the app's link to the WeChat app): the members the app calls. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Registers the app id with WeChat. */
    boolean registerApp(String appId);

    /** The API level of the installed WeChat. */
    int getWXAppSupportAPI();

    /** Hands a pay request to WeChat. */
    boolean sendReq(PayReq req);
}
