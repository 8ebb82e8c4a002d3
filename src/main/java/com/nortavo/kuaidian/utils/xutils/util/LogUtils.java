/*
 * Writes debug and error logs tagged with the caller's simple class name, method and line, read
 * from the current stack.
 */
package com.nortavo.kuaidian.utils.xutils.util;

import android.util.Log;

import java.util.Locale;

/**
 * 日志：标签取调用处的 "类名.方法名(L:行号)"
 */
public class LogUtils {

    private static String generateTag() {
        // Frame 0 is generateTag, frame 1 is d or e, and frame 2 is their caller, so generateTag
        // must be called directly from d or e.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        // Gives tags such as MainActivity.onCreate(L:42), and Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%s.%s(L:%d)", className, caller.getMethodName(), caller.getLineNumber());
    }

    public static void d(String content) {
        Log.d(generateTag(), content);
    }

    public static void e(String content) {
        Log.e(generateTag(), content);
    }
}
