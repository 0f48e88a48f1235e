package com.bralerix.plugin.managers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the data the home screen shows: the recommended themes from the catalog, and one shared
 * Gson.
 */
public class DataCenter {
    private static DataCenter sInstance;

    private Gson mGson;
    private ResultData<ResourceList> mRecommendData;
    private Call<ResultData<ResourceList>> mRecommendCall;

    private DataCenter() {
    }

    public static synchronized DataCenter getInstance() {
        if (sInstance == null) {
            sInstance = new DataCenter();
        }
        return sInstance;
    }

    /**
     * Loads the recommended themes. On success they are kept and the local broadcast
     * MainActivity.RD_LOAD_SUCCESS_ACTION is sent.
     */
    public void loadRecommendData() {
        mRecommendCall = RequestManager.getInstance().api().fetchRecommend();
        mRecommendCall.enqueue(new RequestManager.Callback<ResultData<ResourceList>>() {
            @Override
            public void success(Response<ResultData<ResourceList>> response, ResultData<ResourceList> result) {
                mRecommendCall = null;
                // MainActivity reads data.resourceList, so only a result with data is kept.
                if (result.data != null) {
                    mRecommendData = result;
                    LocalBroadcastManager.getInstance(App.getContext())
                            .sendBroadcast(new Intent(MainActivity.RD_LOAD_SUCCESS_ACTION));
                }
            }

            @Override
            public void clientError(Response<ResultData<ResourceList>> response, RequestManager.Error error, String message) {
                mRecommendCall = null;
                super.clientError(response, error, message);
            }

            @Override
            public void serverError(Response<ResultData<ResourceList>> response, String message) {
                mRecommendCall = null;
                super.serverError(response, message);
            }

            @Override
            public void networkError(IOException e) {
                mRecommendCall = null;
                super.networkError(e);
            }
        });
    }

    /**
     * The recommended themes, or null while none are loaded. When none are loaded and no load is
     * running (for example after releaseAll), a new load starts and its result is announced by
     * the broadcast.
     */
    public ResultData<ResourceList> getRecommendData() {
        if (mRecommendData == null && mRecommendCall == null) {
            loadRecommendData();
        }
        return mRecommendData;
    }

    public Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * Drops the recommended themes, the shared Gson and any load still running.
     */
    public void releaseAll() {
        if (mRecommendCall != null) {
            mRecommendCall.cancel();
            mRecommendCall = null;
        }
        mRecommendData = null;
        mGson = null;
    }
}
