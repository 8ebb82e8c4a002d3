/*
 * Parses the status code out of a payment result string, leaving resultStatus empty when the input
 * is null or has no match.
 */
package com.nortavo.alipay;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

    /** 结果码：9000 成功，8000 处理中，6001 用户取消，6002 网络出错，其余为失败；缺失时为空串 */
    public String resultStatus = "";

    public Result(String resultInfo) {
        if (resultInfo == null) {
            return;
        }
        String prefix = "resultStatus={";
        int start = resultInfo.indexOf(prefix);
        if (start < 0) {
            return;
        }
        start += prefix.length();
        // Example: "resultStatus={9000};memo={}" gives "9000"; if no closing brace follows, the
        // field stays empty.
        int end = resultInfo.indexOf('}', start);
        if (end >= 0) {
            resultStatus = resultInfo.substring(start, end);
        }
    }
}
