/*
 * Copies a ResponseBody's byte stream into a file in 4096-byte chunks until read returns -1, then
 * flushes and closes both streams.
 */
package com.cytevia.oocllite.androidlib.util;

import android.util.Log;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[4096];
            inputStream = body.byteStream();
            // Opening a FileOutputStream truncates an existing file, so a copy that fails midway
            // leaves a partial file behind.
            outputStream = new FileOutputStream(file);

            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();

            return true;
        } catch (IOException e) {
            Log.e("devtag", "writeResponseBodyToDisk" + e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
