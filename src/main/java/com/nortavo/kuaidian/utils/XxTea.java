/*
 * Packs data into little-endian ints plus a trailing length word and pads the key to four ints. It
 * then runs mixing rounds in place and unpacks the ints back to bytes. For non-empty input the
 * result is the data rounded up to four bytes, plus four more: 5 bytes come out as 12.
 */
package com.nortavo.kuaidian.utils;

/**
 * XXTEA 分组加密（Corrected Block TEA），用于接口签名。
 * 数据按小端序转为 32 位整数数组，并在末尾附上原始长度；密钥取前 16 字节，不足补 0。
 */
public class XxTea {

    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        // Empty input comes back as the same array, not a copy.
        if (data.length == 0) {
            return data;
        }
        return toByteArray(encrypt(toIntArray(data, true), toIntArray(fixKey(key), false)));
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        // The index (p & 3) ^ e stays within 0..3, so k must hold exactly four ints.
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        // Fewer rounds run as the block grows: three ints give q = 6 + 52 / 3 = 23.
        int p, q = 6 + 52 / (n + 1);
        int z = v[n], y, sum = 0, e;
        while (q-- > 0) {
            sum = sum + DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                // Each word is updated in place and becomes z for the next step. int overflow
                // wraps, which gives the modular arithmetic the cipher uses.
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            // After the loop p equals n, so the last word mixes with v[0] using key index (n & 3)
            // ^ e.
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static byte[] fixKey(byte[] key) {
        byte[] fixedKey = new byte[16];
        // Shorter keys are padded with zero bytes, and longer keys are cut to 16 bytes.
        System.arraycopy(key, 0, fixedKey, 0, Math.min(key.length, 16));
        return fixedKey;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result;
        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        for (int i = 0; i < data.length; i++) {
            // Byte i goes into int i / 4 at bit 8 * (i % 4), so byte 5 lands in int 1, bits 8 to
            // 15.
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data) {
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
