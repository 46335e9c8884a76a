/*
 * Keeps banner bitmaps in memory, keyed by their http URL, and fills that cache from a stored copy
 * managed by StreamFactory. When no stored copy exists, the image is downloaded first. The
 * one-argument request only preloads: a download task writes the decoded image to storage and
 * discards it, while a local task reads the stored copy into mCache. The callback form of request
 * answers from mCache or starts a local read that calls the listener later, and it never
 * downloads. Callers and tasks touch mCache only while holding its monitor.
 */
package com.drarivik.ksmglogin.ui.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.ksmglogin.logic.manager.StreamFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.WeakHashMap;

public class ImageManager {
    
    /**
     * Called on the requesting thread when the bitmap is already cached, or on a task's background
     * thread after a read from storage.
     */
    public interface IImageRequestListener {
        /**
         * 实现获得Banner回调接口
         * @param url
         * @param bitmap
         */
        public void onImageLoaded(String url, Bitmap bitmap);
    }

    /**
     * Writes the downloaded image to storage but not to mCache, so a later request reads the
     * stored copy.
     */
    final class LoadNetImageTask extends AsyncTask<Void, Void, Void> {
        private String mHttpUrl = "";  // http type url link

        // Constructor
        public LoadNetImageTask(String url) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("Image Url Shold NOT be empty.");
            }
            mHttpUrl = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection httpUrlConnection = null;
            try {
                // 1. 解析http url
                // 2. 下载图片,并保存Banner
                // build the url
                URL imgUrl = new URL(mHttpUrl);
                httpUrlConnection = (HttpURLConnection) imgUrl.openConnection();
                // decodeStream returns null for data it cannot decode, and then nothing is
                // written.
                Bitmap bitmap = BitmapFactory.decodeStream(httpUrlConnection.getInputStream());
                if (bitmap != null) {
                    StreamFactory.writeBannerImage(mHttpUrl, bitmap);
                    // The bitmap was needed only for writing, so its pixel memory is freed at
                    // once.
                    bitmap.recycle();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Also after a failed read, so the connection is not left open.
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
            return null;
        }
    }
    
    /**
     * The listener runs on this background thread while mCache's lock is still held.
     */
    final class LoadLocalImageTask extends AsyncTask<Void, Void, Void> {
        private String mHttpUrl = "";
        private IImageRequestListener mRequestCallback = null;
        
        // Constructor
        public LoadLocalImageTask(String url, IImageRequestListener callback) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("Image Url Shold NOT be empty.");
            }
            mHttpUrl = url;
            mRequestCallback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap = null;
            synchronized (mCache) {
                if (!mCache.containsKey(mHttpUrl)) {
                    bitmap = StreamFactory.readBannerImage(mHttpUrl);
                    if (bitmap != null) {
                        if (!mCache.containsKey(mHttpUrl)) {
                            mCache.put(mHttpUrl, bitmap);
                        }
                        if (mRequestCallback != null) {
                            mRequestCallback.onImageLoaded(mHttpUrl, bitmap);
                        }
                    }
                }
                else {
                    // A key mapped to null triggers a fresh read from storage, and the result is
                    // cached and passed to the listener even if it is null.
                    bitmap = mCache.get(mHttpUrl);
                    if (bitmap == null) {
                        bitmap = StreamFactory.readBannerImage(mHttpUrl);
                        mCache.put(mHttpUrl, bitmap);
                    }
                    if (mRequestCallback != null) {
                        mRequestCallback.onImageLoaded(mHttpUrl, bitmap);
                    }
                }
            }
            return null;
        }
    }

    private static ImageManager mManager = null;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ImageManager getInstance() {
        if (mManager == null) {
            mManager = new ImageManager();
        }
        return mManager;
    }

    /**
     * Keys are held weakly, so an entry can vanish once no other code references its URL string.
     */
    private WeakHashMap<String, Bitmap> mCache = new WeakHashMap<String, Bitmap>();

    /**
     * 执行异步加载banner.(note:这个地方是一个预加载动作.)
     * 
     * @param url Http Format Url.
     */
    public void request(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (mCache) {
            // An existing key, even one mapped to null, means nothing is scheduled. A download
            // caches nothing, so this call never yields a bitmap.
            if (!mCache.containsKey(url)) {
                if (StreamFactory.isBannerLoaded(url)) {
                    // load from SDCard
                    new LoadLocalImageTask(url, null).execute();
                } else {
                    // download and write it to SDCard
                    new LoadNetImageTask(url).execute();
                }
            }
        }
    }

    /**
     * 获取本地的banner.
     * 
     * @param url    Http Format Url.
     * @param callback  
     */
    public void request(String url, IImageRequestListener callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (mCache) {
            if (mCache.containsKey(url)) {
                // look for the local hashmap cache if it's NULL.
                Bitmap bitmap = mCache.get(url);
                // A cached bitmap is delivered synchronously on the calling thread; a key mapped
                // to null is dropped and reloaded from storage.
                if (bitmap != null) {
                    if (callback != null) {
                        callback.onImageLoaded(url, bitmap);
                    }
                } else {
                    mCache.remove(url);
                    if (StreamFactory.isBannerLoaded(url)) {
                        // load from SDCard
                        new LoadLocalImageTask(url, callback).execute();
                    }
                }
            } else {
                // If the image is neither cached nor stored, nothing starts and the listener is
                // never called.
                if (StreamFactory.isBannerLoaded(url)) {
                    // load from SDCard
                    new LoadLocalImageTask(url, callback).execute();
                }
            }
        }
    }
    
    /**
     * Recycle the given resource and remove it from the cache.
     * 
     * @param url Http Format Url.
     */
    public void recycle(String url) {
        synchronized (mCache) {
            if (mCache.containsKey(url)) {
                Bitmap bitmap = mCache.get(url);
                if (bitmap != null) {
                    // The bitmap is recycled before removal, so views must stop drawing it; a
                    // later request(url, callback) reloads it from storage.
                    bitmap.recycle();
                    bitmap = null;
                }
                mCache.remove(url);
            }
        }
    }
}
