/*
 * Loads the native applogger library on first use and passes the content's default-charset bytes
 * to native jniencrypt.
 */
package com.cytevia.applogger.util;

/**
 * 加密工具
 */
public class AESCBCUtil {

    static {
        System.loadLibrary("applogger");
    }

    public static String encrypt(String content) {
        return jniencrypt(content.getBytes());
    }

    public static native String jniencrypt(byte[] msgBytes);
}
