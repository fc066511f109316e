package com.telvirix.android.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.telvirix.android.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images off the main thread through the image disk cache of FileCacheUtils.
 */
public class ImageLoader {

    public interface OnImageLoadingFinishListener {
        /** Called on the main thread; file exists only if the image was downloaded or cached. */
        void onLoadingFinished(String imageUri, File file);
    }

    /**
     * Milliseconds, applied to connecting and to each read separately.
     */
    private static final int TIMEOUT = 30000;

    private static ImageLoader instance;

    /**
     * At most three downloads and decodes run at once; further requests queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Last url asked for each view, so a recycled list view only shows its latest image.
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

    private ImageLoader() {
    }

    /** The cache lives in the application's cache dir, so the context is not kept. */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void loadImage(String url, ImageView view, int defaultImageResId) {
        loadImage(url, view, -1, -1, defaultImageResId);
    }

    /**
     * Shows the image of url in view at its own size (callers pass -1 for width and height); a
     * non-zero defaultImageResId is shown while loading and on failure. Null or empty urls are
     * ignored.
     */
    public void loadImage(final String url, final ImageView view, final int width, final int height, final int defaultImageResId) {
        // Must be called on the main thread. viewUrls is not synchronized and is read there by the
        // posted callback.
        if (url == null || url.length() == 0)
            return;
        // Recorded before queuing, so a later call for the same view supersedes this one even if
        // this one finishes last.
        viewUrls.put(view, url);
        if (defaultImageResId != 0)
            view.setImageResource(defaultImageResId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = fetch(url);
                // A failed download leaves no file, and decodeFile returns null for content it
                // cannot decode, so both end in the default image.
                final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view has since been given another url.
                        if (!url.equals(viewUrls.get(view)))
                            return;
                        if (bitmap != null)
                            view.setImageBitmap(bitmap);
                        else if (defaultImageResId != 0)
                            view.setImageResource(defaultImageResId);
                    }
                });
            }
        });
    }

    /**
     * Downloads url into the cache (or reuses the cached file), then calls the listener on the
     * main thread, never before this method has returned.
     */
    public void downloadImage(final String url, final OnImageLoadingFinishListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File file = fetch(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The file may not exist; listeners must check before reading it.
                        listener.onLoadingFinished(url, file);
                    }
                });
            }
        });
    }

    /** The cache file of url, downloaded first if missing; it does not exist if that failed. */
    private File fetch(String url) {
        File file = FileCacheUtils.getCacheFileByUrl(FileCacheUtils.IMAGE_CACHE, url);
        // A cached file is reused as it is, with no age or size check.
        if (file.exists())
            return file;
        File tmp = null;
        try {
            // Downloads into a temp file in the same directory and renames it, so a partial
            // download never appears under the cache name.
            tmp = File.createTempFile("download", null, file.getParentFile());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                // Any status other than 200 discards the download.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode());
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            // If the rename fails, file stays missing and the load counts as failed.
            tmp.renameTo(file);
        } catch (Exception e) {
            Log.w(this, "Image download failed: " + url, e);
        }
        // After a successful rename tmp no longer exists and delete does nothing. Otherwise it
        // removes the partial download.
        if (tmp != null)
            tmp.delete();
        return file;
    }
}
