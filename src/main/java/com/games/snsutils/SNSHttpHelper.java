/*
 * get and post both funnel into request, which opens a new thread per call. That thread does one
 * blocking HttpURLConnection exchange and posts either the body text or the exception to the main
 * looper. checkNet is a separate synchronous connectivity probe.
 */
package com.games.snsutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests on a worker thread; the listener hears back on the main thread.
 */
public class SNSHttpHelper {
	private static final int TIMEOUT_MS = 15000;

	// GET url?query
	public static void get(String url, String query, SNSHttpListener listener) {
		String full = url;
		if (query != null && query.length() > 0)
			full += (url.indexOf('?') < 0 ? "?" : "&") + query;
		request("GET", full, null, listener);
	}

	// POST of a form-encoded body
	public static void post(String url, String body, SNSHttpListener listener) {
		// A null body becomes "", so a POST still writes a body and sets the form content type.
		request("POST", url, body == null ? "" : body, listener);
	}

	public static boolean checkNet(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when the active network reports connected, which says nothing about whether
		// the server can be reached.
		return info != null && info.isConnected();
	}

	private static void request(final String method, final String url, final String body, final SNSHttpListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String response = null;
				Exception error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setRequestMethod(method);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream os = conn.getOutputStream();
						os.write(body.getBytes("UTF-8"));
						os.close();
					}
					int code = conn.getResponseCode();
					// Non-2xx statuses become an IOException, so the listener gets them in
					// onFailure with the code in the message.
					if (code / 100 != 2)
						throw new java.io.IOException("HTTP " + code + " for " + url);
					InputStream is = conn.getInputStream();
					response = SNSFileUtil.readTextFromInputStream(is);
					is.close();
					conn.disconnect();
					// readTextFromInputStream returns null on a read error, and that null is
					// turned into a failure here.
					if (response == null)
						throw new java.io.IOException("unreadable answer from " + url);
				} catch (Exception e) {
					error = e;
				}
				final String result = response;
				final Exception failure = error;
				main.post(new Runnable() {
					public void run() {
						// With a null listener the request still runs and its result is dropped.
						if (listener == null)
							return;
						if (failure != null)
							listener.onFailure(failure);
						else
							listener.onSuccess(result);
					}
				});
			}
		}).start();
	}
}
