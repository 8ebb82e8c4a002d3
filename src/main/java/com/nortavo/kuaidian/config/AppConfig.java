/*
 * Shared static slot holding an SDK SendAuth response; null until assigned.
 */
package com.nortavo.kuaidian.config;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * App config
 */
public class AppConfig {

    public static SendAuth.Resp WEIXIN_RESP = null;

}
