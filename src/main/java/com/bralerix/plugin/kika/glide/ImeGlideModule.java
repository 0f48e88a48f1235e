/*
 * Configures Glide: images are cached on disk under the app's cache directory and decoded
 * preferring ARGB_8888, and URL loads go through an OkHttp client with its own HTTP response
 * cache. The client is built lazily in registerComponents() and kept in a field.
 * ImeRequestListener is a listener whose callbacks return false, so Glide handles results as
 * usual.
 */
package com.bralerix.plugin.kika.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.plugin.kika.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ImeGlideModule implements GlideModule {
    private static final String TAG = Glide.class.getSimpleName();
    private static Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    private OkHttpClient mGlideOkHttpClient;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (builder != null && context != null) {
            // If the cache directory cannot be obtained or the factory fails, the exception is
            // ignored and Glide keeps its default disk cache. The decode format below is still
            // set.
            try {
                File cacheDir = FileUtils.getCacheDir(context);
                // Folder ime-images, capped at 250 MB (250 × 1024 × 1024 bytes).
                builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getAbsolutePath(), "ime-images",
                        250 * 1024 * 1024));
            } catch (Exception ignored) {
                // no op
            }
            builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        if (glide == null || context == null) {
            return;
        }
        // Built once per module instance, and later calls reuse it together with its cache.
        if (mGlideOkHttpClient == null) {
            File cacheDir = FileUtils.getCacheDir(context, "glide-request-cache");
            // A 15 MB HTTP cache in a glide-request-cache folder, separate from Glide's disk cache
            // of decoded images.
            final Cache cache = new Cache(cacheDir, 15 * 1024 * 1024);
            mGlideOkHttpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return chain.proceed(chain.request());
                        }
                    })
                    .build();
        }
        // Registering for GlideUrl to InputStream makes Glide fetch network images through this
        // client instead of its default loader.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(mGlideOkHttpClient));
    }

    /**
     * Returning false from both callbacks lets Glide go on to update the target as it would with
     * no listener.
     */
    public static class ImeRequestListener<R, T> implements RequestListener<R, T> {

        @Override
        public boolean onException(Exception e, R model, Target<T> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, R model, Target<T> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    }
}
