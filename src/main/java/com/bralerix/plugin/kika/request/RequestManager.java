package com.bralerix.plugin.kika.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.model.app.BannerList;
import com.bralerix.plugin.kika.model.app.Designer;
import com.bralerix.plugin.kika.model.app.EmojiList;
import com.bralerix.plugin.kika.model.app.LayoutList;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.model.app.SoundList;
import com.bralerix.plugin.kika.model.app.StickerList;
import com.bralerix.plugin.kika.model.app.Theme;
import com.bralerix.plugin.kika.model.app.ThemeList;
import com.bralerix.plugin.kika.utils.MD5;
import com.bralerix.plugin.managers.App;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Talks to the catalog server at the address the catalog_base_url setting gives. One Retrofit
 * over one OkHttp client, with RequestInterceptor adding the shared parameters and headers.
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    private static volatile RequestManager sInstance;

    private final Api mApi;

    /**
     * Every call the store screens, the recommend list and the wallpaper list make. Paths are
     * relative to the catalog base address.
     */
    public interface Api {
        @GET("pages/home")
        Call<ResultData<LayoutList>> fetchHomePage();

        @GET("pages/themes")
        Call<ResultData<LayoutList>> fetchThemePage();

        @GET("pages/designers")
        Call<ResultData<LayoutList>> fetchDesignersPage();

        @GET("emojis")
        Call<ResultData<EmojiList>> fetchEmojis();

        @GET("sounds")
        Call<ResultData<SoundList>> fetchSounds();

        @GET("stickers")
        Call<ResultData<StickerList>> fetchStickers();

        @GET("banners")
        Call<ResultData<BannerList>> fetchBanners();

        /**
         * A list holding the one sticker with this key.
         */
        @GET("stickers/{key}")
        Call<ResultData<StickerList>> fetchStickerDetail(@Path("key") String key);

        @GET("categories/{key}/themes")
        Call<ResultData<ThemeList>> fetchCategoryThemes(@Path("key") String key);

        @GET("themes/{key}")
        Call<ResultData<Theme>> fetchTheme(@Path("key") String key);

        @GET("designers/{key}")
        Call<ResultData<Designer>> fetchDesigner(@Path("key") String key);

        @GET("designers/{key}/themes")
        Call<ResultData<ThemeList>> fetchThemesOfDesigner(@Path("key") String key);

        /**
         * The themes recommended on the home screen.
         */
        @GET("recommend")
        Call<ResultData<ResourceList>> fetchRecommend();

        /**
         * The addresses of the lock screen's wallpaper images.
         */
        @GET("wallpapers")
        Call<ResultData<List<String>>> fetchWallpapers();
    }

    /**
     * How a 4xx answer or an error status differs: HTTP for a 4xx status code, STATUS for a 2xx
     * answer whose body reports an error or is empty.
     */
    public enum Error {
        HTTP,
        STATUS
    }

    private RequestManager() {
        Context context = App.getContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor(MD5.getMD5(context.getPackageName()),
                        userAgent(context)))
                .build();
        // Answers are handed to the callbacks on the main thread, where the screens update.
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                HandlerService.getInstance().getMainHandler().post(command);
            }
        };
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.catalog_base_url))
                .client(client)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        mApi = retrofit.create(Api.class);
    }

    public static RequestManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestManager();
                }
            }
        }
        return sInstance;
    }

    public Api api() {
        return mApi;
    }

    /**
     * "package/versionName (Android release; model)".
     */
    private static String userAgent(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info for " + context.getPackageName());
        }
        return context.getPackageName() + "/" + versionName
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Sorts Retrofit's answers: a 2xx whose ResultData reports no error goes to success, a 4xx
     * or an error status in the body to clientError, a 5xx to serverError and a failed
     * connection to networkError. A cancelled call reports nothing. The defaults only log.
     */
    public abstract static class Callback<T> implements retrofit2.Callback<T> {

        public abstract void success(Response<T> response, T result);

        public void clientError(Response<T> response, Error error, String errorMessage) {
            Log.w(TAG, "client error " + error + " (" + (response == null ? "-" : response.code())
                    + "): " + errorMessage);
        }

        public void serverError(Response<T> response, String errorMessage) {
            Log.w(TAG, "server error (" + (response == null ? "-" : response.code()) + "): "
                    + errorMessage);
        }

        public void networkError(IOException exception) {
            Log.w(TAG, "network error: " + exception);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (call.isCanceled()) {
                return;
            }
            if (response.isSuccessful()) {
                T body = response.body();
                if (body == null) {
                    clientError(response, Error.STATUS, "empty response");
                } else if (body instanceof ResultData && ((ResultData) body).errorCode != 0) {
                    clientError(response, Error.STATUS, ((ResultData) body).errorMsg);
                } else {
                    success(response, body);
                }
            } else if (response.code() >= 500) {
                serverError(response, errorMessage(response));
            } else {
                clientError(response, Error.HTTP, errorMessage(response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (call.isCanceled()) {
                return;
            }
            if (t instanceof IOException) {
                networkError((IOException) t);
            } else {
                // The answer arrived but could not be read as the expected data.
                serverError(null, String.valueOf(t.getMessage()));
            }
        }

        /**
         * The errorMsg of the error body when it is a ResultData, else the HTTP status line.
         */
        private static String errorMessage(Response<?> response) {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                try {
                    ResultData result = new Gson().fromJson(errorBody.string(), ResultData.class);
                    if (result != null && result.errorMsg != null) {
                        return result.errorMsg;
                    }
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "unreadable error body: " + e);
                }
            }
            return response.code() + " " + response.message();
        }
    }
}
