/* Stand-in for the WeChat SDK's SendAuth: the app only names its Resp type (AppConfig.WEIXIN_RESP). */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    public static class Resp {
    }
}
