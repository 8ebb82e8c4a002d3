/*
 * Stand-in for the WeChat SDK's WXAPIFactory. WeChat pay is a billing service: this stand-in pays
 * nothing. registerApp accepts, getWXAppSupportAPI answers a level that supports pay, and sendReq
 * hands the request to no one, so no order is ever paid through it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The lowest WeChat API level that pays (the level PayActivity asks for). */
    private static final int PAY_SUPPORTED_SDK_INT = 570425345;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI();
    }

    private static class StandInWXAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return PAY_SUPPORTED_SDK_INT;
        }

        @Override
        public boolean sendReq(PayReq req) {
            // Nothing is paid: the request reaches no WeChat app and no answer follows.
            Log.i("WXAPI", "pay request for prepayId " + req.prepayId + " not sent: nothing is paid");
            return false;
        }
    }
}
