/*
 * Two small checks: whether a string holds any non-blank text, and whether the device reports a
 * connected network.
 */
package com.nortavo.kuaidian.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送相关的小工具
 */
public class ExampleUtil {

    /**
     * 字符串为 null、空或只有空白时为 true
     */
    public static boolean isEmpty(String s) {
        // trim strips every character up to the space character, so "  \t" counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, which reads as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
