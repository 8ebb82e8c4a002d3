/*
 * Checks mainland mobile numbers against a fixed pattern, returning false for null instead of
 * throwing.
 */
package com.nortavo.kuaidian.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidationUtils {

    /** 大陆手机号：11 位数字，1 开头，第二位 3 到 9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        // "13800138000" matches, while "12800138000" fails on its second digit.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
