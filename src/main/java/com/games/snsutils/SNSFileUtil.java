/*
 * Text helpers around UTF-8 streams. The file methods open the file, delegate to the stream
 * methods and close it again. downloadFile turns AsyncFileLoader's success flag into a
 * path-or-null callback. Failures come back as null or false rather than as exceptions.
 */
package com.games.snsutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SNSFileUtil {

	// The whole stream as UTF-8 text, line breaks kept; null on failure. The caller closes the stream.
	public static String readTextFromInputStream(InputStream is) {
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until end of stream; the bytes are gathered before decoding.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			// Decoding once at the end keeps multi-byte characters split across 8192-byte chunks
			// intact.
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// The caller closes the stream.
	public static boolean writeTextToOutputStream(OutputStream os, String text) {
		if (os == null || text == null)
			return false;
		try {
			os.write(text.getBytes(StandardCharsets.UTF_8));
			os.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String readTextFromFile(String path) {
		// A missing path or a directory returns null without opening anything.
		if (path == null || !new File(path).isFile())
			return null;
		try {
			FileInputStream fis = new FileInputStream(path);
			String text = readTextFromInputStream(fis);
			fis.close();
			return text;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean writeTextToFile(String path, String text) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// Parent directories are created first; an existing file is truncated.
			FileOutputStream fos = new FileOutputStream(file);
			boolean ok = writeTextToOutputStream(fos, text);
			// Null text returns false, but by then the file has already been created empty.
			fos.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	// Downloads url to localPath; the callback gets the written path, or null when the download failed.
	public static void downloadFile(String url, final String localPath, final SNSFBFuncCallback callback) {
		new AsyncFileLoader(url, localPath, new AsyncFileLoader.FileLoaderCallback() {
			@Override
			public void fileLoaded(AsyncFileLoader loader, boolean success) {
				if (callback != null)
					callback.onFuncCompleted(success ? localPath : null, null);
			}

			// Progress is ignored, and the callback's second argument is always null.
			@Override
			public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
			}
		}).load();
	}
}
