/*
 * Callers build a loader with a URL, a target path and a callback, may attach userData to tell
 * loaders apart inside the callback, then call load. Each load call starts a new thread that runs
 * download and posts its boolean result. While bytes arrive, download reports progress through
 * postPercent. It returns true only when the data has reached its final name.
 */
package com.games.snsutils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one remote file to a local path on a worker thread. Progress and the single
 * fileLoaded call arrive on the main thread. The file is written under a temporary name and
 * moved into place only when complete; a completed download also leaves the "<path>~" marker
 * that SNSLoadItemsRequest checks for.
 */
public class AsyncFileLoader {

	public interface FileLoaderCallback {
		void fileLoaded(AsyncFileLoader loader, boolean success);

		void fileLoadingPercent(AsyncFileLoader loader, int percent);
	}

	private final String remoteUrl;
	private final String localPath;
	private final FileLoaderCallback callback;
	private Object userData = null;

	public AsyncFileLoader(String remoteUrl, String localPath, FileLoaderCallback callback) {
		this.remoteUrl = remoteUrl;
		this.localPath = localPath;
		this.callback = callback;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public Object getUserData() {
		return userData;
	}

	public String getFilePath() {
		return localPath;
	}

	public void load() {
		// Built on the calling thread but bound to the main looper; the worker thread and
		// postPercent both post through it, so every callback runs on the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final boolean ok = download(main);
				// Posted through the same handler after all progress posts, so handler ordering
				// makes fileLoaded the last callback for this load.
				main.post(new Runnable() {
					public void run() {
						if (callback != null)
							callback.fileLoaded(AsyncFileLoader.this, ok);
					}
				});
			}
		}).start();
	}

	private boolean download(Handler main) {
		File target = new File(localPath);
		// Data is written to "<path>.part" so a half-written file never sits at localPath; any
		// exception deletes the part file.
		File part = new File(localPath + ".part");
		try {
			if (target.getParentFile() != null)
				target.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status outside 200-299 fails before the part file is created.
			if (conn.getResponseCode() / 100 != 2)
				return false;
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = is.read(buf)) > 0) {
				fos.write(buf, 0, n);
				done += n;
				// For a 20000-byte body the first 8192 bytes give 819200/20000 = 40, then 81, then
				// 100; an unknown length (-1) keeps every value at 0.
				final int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					postPercent(main, percent);
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// Ensures the callback sees 100 even when the length was unknown and every earlier
			// value was 0.
			if (lastPercent != 100)
				postPercent(main, 100);
			// An existing file is removed first because File.renameTo onto an existing target is
			// not guaranteed to succeed on every platform.
			if (target.exists())
				target.delete();
			if (!part.renameTo(target))
				return false;
			// The marker is created only after the rename succeeded, so its presence means the
			// file at localPath is complete.
			new File(localPath + "~").createNewFile();
			return true;
		} catch (Exception e) {
			// A failure after the rename also lands here; the part file no longer exists then, and
			// the call returns false.
			part.delete();
			return false;
		}
	}

	private void postPercent(Handler main, final int percent) {
		main.post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.fileLoadingPercent(AsyncFileLoader.this, percent);
			}
		});
	}
}
