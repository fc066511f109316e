package com.telvirix.android.controller;

import com.telvirix.android.BridgeApplication;

import java.io.File;
import java.util.UUID;

/**
 * Locates the files of the app's disk caches.
 */
public class FileCacheUtils {

    /** Cache type of the images downloaded by ImageLoader. */
    public static final int IMAGE_CACHE = 1;

    /**
     * The file in the app's cache dir that holds the download of url for the given cache type,
     * whether or not it exists yet. Each type has its own directory; a null url gets a file too.
     */
    public static File getCacheFileByUrl(int cacheType, String url) {
        // Other types get a "cache" + number directory, e.g. type 2 uses "cache2".
        File dir = new File(BridgeApplication.getApplication().getCacheDir(), cacheType == IMAGE_CACHE ? "images" : "cache" + cacheType);
        dir.mkdirs();
        // A name-based UUID of the url bytes, so the same url always maps to the same file name. A
        // null url hashes the text "null".
        return new File(dir, UUID.nameUUIDFromBytes(String.valueOf(url).getBytes()).toString());
    }
}
