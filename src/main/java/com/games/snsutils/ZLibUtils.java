/*
 * Compresses and inflates whole byte arrays in zlib format in memory, 4096 bytes at a time.
 */
package com.games.snsutils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		// finish marks all the input as given, so deflate runs on until the stream is complete and
		// finished() turns true.
		deflater.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			bos.write(buf, 0, deflater.deflate(buf));
		}
		// end releases the native zlib memory at once instead of waiting for garbage collection.
		deflater.end();
		return bos.toByteArray();
	}

	// null when the data isn't zlib data.
	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// No output while input or a dictionary is still needed means truncated or
				// dictionary-bound data, so it returns null instead of looping forever.
				if (n == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary()))
					return null;
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			// The inflater is released on every path, including both null returns.
			inflater.end();
		}
	}
}
