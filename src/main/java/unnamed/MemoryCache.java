package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoded thumbnails by URL, held softly so that the system can take them back when memory runs
 * low.
 */
public class MemoryCache {
	private Map<String, SoftReference<Bitmap>> _cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String url) {
		SoftReference<Bitmap> ref = _cache.get(url);
		return ref == null ? null : ref.get();
	}

	public void put(String url, Bitmap bitmap) {
		_cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		_cache.clear();
	}
}
