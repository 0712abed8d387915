/*
 * Sets an ImageView to one of the app's bundled status drawables, chosen by matching a status code
 * string after upper-casing and trimming it. The constructor also sets up a file cache, an
 * in-memory bitmap cache, a synchronized weak-keyed map from views to strings and a fixed pool of
 * five threads. clearCache empties the two caches.
 */
package com.lorvezo.lazylist;

import android.content.Context;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{


    FileCache fileCache;
    Context context;
    BitmapCache memoryCache = new BitmapCache();
    /**
     * WeakHashMap keys let an ImageView's entry be dropped once nothing else strongly references
     * the view. The synchronized wrapper makes each single map call thread-safe.
     */
    private Map<ImageView, String> viewUrls;
    ExecutorService executorService;
    final int placeholderRes;

    public ImageLoader(Context context)
    {
        viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
		placeholderRes = R.drawable.stub;
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(5);
        this.context = context;
    }
	
    /**
     * Empties the memory cache first and then the file cache.
     */
    public void clearCache()
    {
        memoryCache.clear();
        fileCache.clear();
    }


    // Shows the bundled icon that matches the status code
    public void displayImage(String statusCode, ImageView imageView, int mode)
    {
    	
    	// 0 means no drawable has been chosen yet. Only the STATUS and NONEA branches set it, and
    	// the check at the end applies it.
    	int idRes = 0;
    	// Matching ignores case and surrounding spaces, so a "status1a" code built by
    	// ResultAdapter selects STATUS1A. statusCode must not be null.
    	String code = statusCode.toUpperCase();
    	code = code.trim();
    	// Because the code is trimmed first, a blank string such as "   " also takes this branch
    	// and shows the none drawable directly.
    	if (code.equals("NONE") || code.equals("")){
    		imageView.setImageResource(R.drawable.none);
    	}else if (code.equals("STATUS1")){
    		idRes = R.drawable.status1;
    	}else if (code.equals("STATUS2")){
    		idRes = R.drawable.status2;
    	}else if (code.equals("STATUS3")){
    		idRes = R.drawable.status3;
    	}else if (code.equals("STATUS4")){
    		idRes = R.drawable.status4;
    	}else if (code.equals("STATUS5")){
    		idRes = R.drawable.status5;
    	}else if (code.equals("STATUS6")){
    		idRes = R.drawable.status6;
    	}else if (code.equals("STATUS7")){
    		idRes = R.drawable.status7;
    	}else if (code.equals("STATUS8")){
    		idRes = R.drawable.status8;
    	}else if (code.equals("STATUS9")){
    		idRes = R.drawable.status9;
    	}else if (code.equals("STATUS1A")){
    		idRes = R.drawable.status1a;
    	}else if (code.equals("STATUS2A")){
    		idRes = R.drawable.status2a;
    	}else if (code.equals("STATUS3A")){
    		idRes = R.drawable.status3a;
    	}else if (code.equals("STATUS4A")){
    		idRes = R.drawable.status4a;
    	}else if (code.equals("STATUS5A")){
    		idRes = R.drawable.status5a;
    	}else if (code.equals("STATUS6A")){
    		idRes = R.drawable.status6a;
    	}else if (code.equals("STATUS7A")){
    		idRes = R.drawable.status7a;
    	}else if (code.equals("STATUS8A")){
    		idRes = R.drawable.status8a;
    	}else if (code.equals("STATUS9A")){
    		idRes = R.drawable.status9a;
    	}else if (code.equals("NONEA")){
    		idRes = R.drawable.nonea;
    	}else{
    		imageView.setImageResource(R.drawable.none);
    	}
    	// The NONE, empty and unknown branches have already set the image and leave idRes at 0, so
    	// they skip this.
    	if(idRes!=0)
    		imageView.setImageResource(idRes);
    }

}
