/*
 * Loads Drawables from URLs on a background thread and keeps successful results in a process-wide
 * synchronized cache. A cache hit calls the callback at once and returns the drawable. A miss
 * returns null, and the callback fires later on the caller's thread through a Handler, with the
 * downloaded drawable or null.
 */
package com.games.snsutils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	private static Map<String, Drawable> imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
	
	public static Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A key can be present with a null value; such entries fall through and are downloaded
		// again.
		if(imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl);
			if(drawable != null) {
				imageCallback.imageLoaded(drawable, imageUrl);
				return drawable;
			}
		}
		
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable)message.obj, imageUrl);
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download (null) is not stored, so a later call downloads again.
				if(drawable != null) {
					imageCache.put(imageUrl, drawable);
				}
				// On failure the message carries null, so the callback still runs and receives a
				// null drawable.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
			
		}.start();
		
		// Null here means the load is still pending.
		return null;
	}
	
	public static Drawable loadImageFromUrl(String url) {
		URL m = null;
        InputStream i = null;
        // Any failure is only printed; the stream stays null and is still handed to
        // createFromStream.
        try {
        	Log.d("DEBUG", "url:" + url);
            m = new URL(url);
            i = (InputStream) m.getContent();
        } catch (MalformedURLException e1) {
                e1.printStackTrace();
        } catch (IOException e1) {
                e1.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(i, "src");
        try {
            if (i != null) i.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
	}
}
