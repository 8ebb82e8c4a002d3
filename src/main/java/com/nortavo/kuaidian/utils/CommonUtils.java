/*
 * Static helpers that keep no state between calls besides the fixed hex table. For signing,
 * paramSort builds a canonical query string and getMessageDigest or SHA1Encrypt hashes it as
 * lowercase hex. The rest format times and sizes, round to two places, tint colours, read the app
 * version and show messages or images.
 */
package com.nortavo.kuaidian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.makeramen.roundedimageview.RoundedImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具方法
 */
public class CommonUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 参数按名字的字典序排列，拼成 "a=1&b=2" 的形式（用于签名）
     */
    public static String paramSort(Map<String, String> params) {
        // Keys sort in String natural order, which compares UTF-16 code units, so uppercase keys
        // come before lowercase ones. {b=2, a=1} becomes "a=1&b=2". Values are appended unencoded,
        // and a null value appears as the text "null".
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(params.get(key));
        }
        return sb.toString();
    }

    /**
     * 字符串（UTF-8）的 SHA-1 摘要，小写十六进制
     */
    public static String SHA1Encrypt(String str) {
        return getMessageDigest(str, "SHA-1");
    }

    /**
     * 字符串（UTF-8）按 algorithm（"MD5"、"SHA1" 等）求摘要，小写十六进制
     */
    public static String getMessageDigest(String str, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // An algorithm the platform does not know makes this return null instead of throwing,
            // so a caller can receive a null digest.
            return toHex(digest.digest(str.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each byte gives two characters, high nibble first: 0x0f gives "0f" and -1 gives "ff",
     * because the 0x0f mask drops the sign bits that the shift keeps.
     */
    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[bytes[i] >>> 4 & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * 应用版本：isVersionCode 为 true 时返回 versionCode，否则返回 versionName
     */
    public static String getApplicationVersion(Context context, boolean isVersionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return isVersionCode ? String.valueOf(info.versionCode) : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 提示框：界面上下文显示带“确定”按钮的对话框；应用上下文无法显示对话框，改为 Toast
     */
    public static void showMsgDialog(Context context, String msg) {
        // Only an Activity has the window a dialog needs, so any other context falls back to a
        // short Toast.
        if (context instanceof Activity) {
            new MaterialDialog.Builder(context)
                    .content(msg)
                    .positiveText(R.string.confirm)
                    .show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 秒级时间戳转为 "yyyy-MM-dd HH:mm"
     */
    public static String getTimeFromSec(long sec) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // The seconds are multiplied in long arithmetic. Each call builds its own formatter in the
        // device's default time zone, so no formatter is shared between threads.
        return format.format(new Date(sec * 1000));
    }

    /**
     * dp 转像素
     */
    public static int dp2px(int dp) {
        float density = QsdApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
        // 0.5, which gives 23.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 保留两位小数（四舍五入）
     */
    public static double roundDouble(double value) {
        // Going through Double.toString keeps the decimal as it prints: 2.675 rounds to 2.68,
        // whereas its exact binary value, 2.67499..., would round to 2.67.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 给颜色换上透明度 alpha（0 到 1）
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        // Alpha is scaled and then clamped to 0..255. For example, 0.5 gives 127, so 0x7F goes in
        // the top byte over baseColor's RGB. The sum equals a bitwise OR because the two parts
        // share no bits.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * 把 url 的图片加载到圆角图片控件；列表复用控件时，先前未完成的加载会被取代，url 为空时清空图片
     */
    public static void setRoundedImageView(Context context, RoundedImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
