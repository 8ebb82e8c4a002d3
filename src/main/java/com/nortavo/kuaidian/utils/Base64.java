/*
 * Turns a byte array into Base64 text, taking three bytes at a time into four six-bit characters.
 * A remainder of one or two bytes is closed with "==" or "=", and an empty array gives an empty
 * string.
 */
package com.nortavo.kuaidian.utils;

/**
 * 标准 Base64 编码（RFC 4648 字母表，带 "=" 补齐，不换行）。
 */
public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        // The capacity is the exact output length: five bytes give (5 + 2) / 3 * 4 = 8 characters.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        int i = 0;
        while (i + 2 < data.length) {
            int b = (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff);
            sb.append(ALPHABET[b >>> 18 & 0x3f]).append(ALPHABET[b >>> 12 & 0x3f])
                    .append(ALPHABET[b >>> 6 & 0x3f]).append(ALPHABET[b & 0x3f]);
            i += 3;
        }
        int rest = data.length - i;
        if (rest == 1) {
            int b = (data[i] & 0xff) << 16;
            sb.append(ALPHABET[b >>> 18 & 0x3f]).append(ALPHABET[b >>> 12 & 0x3f]).append("==");
        } else if (rest == 2) {
            // Example: 0x4D 0x61 ("Ma") fill 16 of the 18 bits, which yield T, W and E, and one
            // "=" follows, giving "TWE=".
            int b = (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8;
            sb.append(ALPHABET[b >>> 18 & 0x3f]).append(ALPHABET[b >>> 12 & 0x3f])
                    .append(ALPHABET[b >>> 6 & 0x3f]).append('=');
        }
        return sb.toString();
    }
}
