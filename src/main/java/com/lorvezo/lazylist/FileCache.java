/*
 * Gives ImageLoader an images folder under the app's cache directory, created on construction;
 * clear() deletes the files directly inside it and does nothing when the folder cannot be listed.
 */
package com.lorvezo.lazylist;

import android.content.Context;

import java.io.File;

/** The folder where ImageLoader keeps images on disk. */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
