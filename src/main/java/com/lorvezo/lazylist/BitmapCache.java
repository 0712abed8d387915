/*
 * Keeps a map from string keys to softly referenced bitmaps; the constructor creates it empty and
 * clear() empties it.
 */
package com.lorvezo.lazylist;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache
{
	private HashMap<String, SoftReference<Bitmap>> entries;
    
    public BitmapCache()
    {
        entries = new HashMap<String, SoftReference<Bitmap>>();
    }

    public void clear()
    {
        entries.clear();
    }

}
