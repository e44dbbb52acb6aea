/*
 * Starts one file download through the shared HttpManager and relays its progress, completion and
 * errors to the caller's DownloadListener. Each call resets the manager's builder and configures
 * it with a fixed base address, both cookie interceptors, a token and user-agent header, and the
 * calling activity before the download begins.
 */
package com.cytevia.oocllite.model.repository;

import android.content.Context;

import com.cytevia.oocllite.androidlib.base.BaseActivity;
import com.cytevia.oocllite.androidlib.net.HttpManager;
import com.cytevia.oocllite.androidlib.net.download.DownInfo;
import com.cytevia.oocllite.androidlib.net.download.DownObserver;
import com.cytevia.oocllite.androidlib.net.download.ProgressListener;
import com.cytevia.oocllite.androidlib.net.cookie.AddCookieInterceptor;
import com.cytevia.oocllite.androidlib.net.cookie.SaveCookieInterceptor;
import com.cytevia.oocllite.callback.DownloadListener;

import java.util.HashMap;

public class DownLoadRepository {
	public void download(Context context, DownInfo downInfo, DownloadListener listener) {
		HashMap<String, String> headers = new HashMap<>();
		// The token is read from the DownInfo itself; if getUserToken returns null, the map simply
		// holds a null value under USER_TOKEN.
		headers.put("USER_TOKEN", downInfo.getUserToken());
		headers.put("user-agent", "Android");
		// bindActivity needs a BaseActivity, so the context passed in must really be one, or the
		// cast throws ClassCastException before any request is made.
		HttpManager.getInstance().resetBuilder()
				.setBaseUrl("https://mobile-api.example")
				.addInterceptor(new AddCookieInterceptor())
				.addNetworkInterceptor(new SaveCookieInterceptor())
				.bindActivity((BaseActivity) context)
				.setHeaders(headers)
				.buildRetrofit()
				.download(downInfo
						, new ProgressListener() {
							@Override
							public void update(long currentBytes, long contentLength, boolean done) {
								// Only the current and total byte counts reach the listener; the
								// done flag is dropped.
								listener.onProgress(currentBytes, contentLength);
							}
						}, new DownObserver(downInfo) {
							@Override
							public void onComplete() {
								// The base DownObserver handling runs first, and only then is the
								// listener told; the same order holds for errors below.
								super.onComplete();
								listener.onComplete();
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								listener.onError(e);
							}
						});
	}

}
