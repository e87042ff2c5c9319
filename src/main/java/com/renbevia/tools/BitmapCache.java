/*
 * A single shared instance queues every request on one background thread, so pictures load one
 * after another in request order and the callback runs on that thread, not the UI thread. The
 * memory cache is keyed by the local path, not the dummy or the URL, and holds soft references
 * that the garbage collector may clear.
 */
package com.renbevia.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures on a worker thread: from memory, else from the local file the callback names,
 * else from its URL (processed with event 21 and saved to that file). The callback hears event 20
 * on failure and 0x1000 on success.
 */
public class BitmapCache {
	public static final BitmapCache bitmapCache = new BitmapCache();

	public interface IBitmapCacheCallback {
		String getURLByDummy(String dummy);

		String getLocalPathnameByDummy(String dummy);

		int loadEvent(Bitmap bmp, String dummy, int id, int event);

		Bitmap processBitmap(Bitmap bmp, int event);
	}

	private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public void loadBitmap(String dummy, IBitmapCacheCallback cb) {
		loadBitmap(dummy, cb, 0);
	}

	/**
	 * The id is handed back unchanged with the dummy so the caller can match the result to its
	 * target; the value loadEvent returns is ignored.
	 */
	public void loadBitmap(final String dummy, final IBitmapCacheCallback cb, final int id) {
		worker.execute(new Runnable() {
			public void run() {
				Bitmap bmp = load(cb.getLocalPathnameByDummy(dummy), cb.getURLByDummy(dummy), cb);
				cb.loadEvent(bmp, dummy, id, bmp == null ? 20 : 0x1000);
			}
		});
	}

	private Bitmap load(String path, String url, IBitmapCacheCallback cb) {
		synchronized (cache) {
			// A cleared soft reference counts as a miss and falls through to the file and then the
			// network.
			SoftReference<Bitmap> ref = cache.get(path);
			if (ref != null && ref.get() != null)
				return ref.get();
		}
		Bitmap bmp = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
		if (bmp == null) {
			byte[] data = NetUtils.downloadURL(url);
			if (data != null)
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp == null)
				return null;
			// Only downloaded pictures pass through processBitmap; one decoded from the file is
			// used as stored, since that file was saved after processing.
			bmp = cb.processBitmap(bmp, 21);
			try {
				new File(path).getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(path);
				// A path ending in ".jpg" is saved as JPEG at quality 90, any other path as PNG.
				// If saving fails, the error is logged and the picture is still cached and
				// returned.
				bmp.compress(path.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} catch (Exception e) {
				PrintUtils.printError(e);
			}
		}
		synchronized (cache) {
			cache.put(path, new SoftReference<Bitmap>(bmp));
		}
		return bmp;
	}

	/** 清空内存缓存 */
	public void clean() {
		synchronized (cache) {
			cache.clear();
		}
	}
}
