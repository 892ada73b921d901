package com.lorvolia.thelastinvader.screen;

import android.content.Context;
import android.util.SparseArray;

import com.lorvolia.thelastinvader.Texture;
import com.lorvolia.thelastinvader.mapload.ResourceLoader;

/** Static texture cache so that each image is only loaded once */
public class ImageCache {

	/**
	 * Keyed by resource id. Entries are never removed, so a texture lives as long as the class.
	 */
	static SparseArray cache = new SparseArray();
	
	/** Gets an image from the cache if it is present, otherwise
	 *  decodes it, names it after its resource entry and caches it
	 */
	public static Texture getImage(Context c, int resource) {
		Texture t = (Texture) cache.get(resource);
		if (t != null) return t;
		t = new Texture(ResourceLoader.decodeBitmap(c, resource));
		// Only the first decode sets name. Later hits return that same Texture object,
		// shared by every caller.
		String name = c.getResources().getResourceEntryName(resource);
		t.name = name;
		cache.put(resource, t);
		return t;
	}
}
