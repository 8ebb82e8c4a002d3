/*
 * putPreferences serializes the value with Java object streams, Base64-encodes the bytes on one
 * line and commits the text under the key. getPreferences reverses those steps. Both open the
 * named file in private mode on each call, so nothing is cached between calls.
 */
package com.nortavo.kuaidian.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把任意可序列化对象以 Base64 文本的形式存入 SharedPreferences，取出时还原为对象。
 */
public class SharedPreferencesUtil {

    /**
     * 取出 file 文件中 key 对应的对象，没有或无法还原时返回 null
     */
    public static Object getPreferences(Context context, String file, String key) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // A missing key returns null before any decoding, which is the same result as a stored
        // value that fails to decode.
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts the single-line NO_WRAP text that putPreferences
            // writes. Malformed text throws IllegalArgumentException, which is caught below.
            byte[] bytes = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // Closing in finally releases the stream even when readObject fails.
            // ClassNotFoundException arises when the stored class cannot be found.
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把 value 存到 file 文件的 key 下；value 为 null 时删除该 key
     */
    public static void putPreferences(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value == null) {
            // commit writes synchronously, and its boolean result is not checked.
            editor.remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffer, so reading the bytes before this would
            // miss data.
            out.close();
            editor.putString(key, android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP)).commit();
        } catch (IOException e) {
            // A value that is not Serializable fails here with NotSerializableException, and the
            // value stored earlier stays in place.
            e.printStackTrace();
        }
    }
}
