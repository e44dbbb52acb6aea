/*
 * Starts an UnzipTask on a new thread and returns at once; the listener receives onStart,
 * onProgress, onSuccess or onError from that thread.
 */
package com.cytevia.oocllite.util.unzip;

public class UnzipUtil  {

    public static void startUnzip(final String zipPath, final String target, final UnzipListener progressListener) {
        new UnzipTask(zipPath,target,progressListener).start();
    }

    public interface UnzipListener {
        void onStart();

        void onProgress(int percent);

        void onSuccess();

        void onError();
    }
}
