/*
 * Runs the home screen: a two-column grid of recommended items, local broadcasts that refresh the
 * grid when an ad or recommendation data arrives, ad preloading with a splash ad on start, and a
 * back-key flow that may open a promotion screen or an ad dialog before closing. onCreate builds
 * the grid and dialog, registers the receiver and handles the launch intent. onPostCreate requests
 * four ad units, and onStart passes the keyboard state to the adapter. isShowAlert links
 * onNewIntent to onStart, and backPressCount carries state between back presses and dialog
 * dismissal.
 */
package com.bralerix.plugin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.NativeAd;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.model.app.ResourceList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.DataCenter;
import com.bralerix.plugin.managers.ImeStateManager;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.state.EmptyState;
import com.bralerix.plugin.state.State;
import com.bralerix.plugin.utils.AppUtils;
import com.bralerix.plugin.utils.SilentPushUtils;
import com.bralerix.plugin.views.adapters.RecommendAdapter;
import com.smartcross.app.SmartCross;
import com.smartcross.app.Tracker;
import com.smartcross.app.models.PushMsgContentSmartCrossList;

import java.util.HashMap;

import net.afpro.lockerbase.LockConfig;

public class MainActivity extends BaseActivity {
    /**
     * Set only when the receiver is first registered; onDestroy uses it only when
     * mBroadcastReceiver is non-null, so the two stay paired.
     */
    private LocalBroadcastManager lbm;
    // Facebook Ad
    private MaterialDialog mAdDialog;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Placeholder until onStart asks ImeStateManager for the real state.
     */
    private State imeState = new EmptyState(null);
    /**
     * Static, so shared by every instance; this class only ever sets it to false, on create and on
     * destroy.
     */
    public static boolean isShowAd;
    /**
     * The receiver filters on these exact action strings, so senders must broadcast them through
     * LocalBroadcastManager.
     */
    public static String AD_LOAD_SUCCESS_ACTION = "com.bralerix.plugin.ad_load_success";
    public static String RD_LOAD_SUCCESS_ACTION = "RecommendDataReady";

    RecommendAdapter mRecommendAdapter;

    // Set from a SmartCross open; skips the splash ad on the next start only.
    private boolean isShowAlert = false;
    private View mContentView;

    private void registerReceiver() {
        // The null check turns repeat calls into no-ops, so the receiver is registered at most
        // once per instance.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(AD_LOAD_SUCCESS_ACTION)) {
                        NativeAd ad = AdManager.getInstance().
                                getFbAd(AdConstants.AdUnit.Native_recommend.ordinal());
                        // The broadcast alone is not enough: the ad is fetched again and must
                        // report loaded before the adapter is told.
                        if (ad != null && ad.isAdLoaded()) {
                            // The adapter change is posted through the main handler so it runs on
                            // the UI thread.
                            HandlerService.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRecommendAdapter != null) {
                                        mRecommendAdapter.onAdLoaded();
                                        mRecommendAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else if (intent.getAction().equals(RD_LOAD_SUCCESS_ACTION)) {
                        if (mRecommendAdapter != null) {
                            // Replaces the adapter's list with the latest recommendation list held
                            // by DataCenter.
                            mRecommendAdapter.setData(DataCenter.getInstance().getRecommendData().data.resourceList);
                            mRecommendAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            lbm = LocalBroadcastManager.getInstance(this);
            IntentFilter filter = new IntentFilter(AD_LOAD_SUCCESS_ACTION);
            filter.addAction(RD_LOAD_SUCCESS_ACTION);
            lbm.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void setupRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_recommend);
        mRecommendAdapter = new RecommendAdapter(this);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setAdapter(mRecommendAdapter);
        ResultData<ResourceList> data = DataCenter.getInstance().getRecommendData();

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans both columns, so the first cell fills a whole row; every later
                // item takes one column, so positions 1 and 2 share the second row.
                return (position == 0) ? 2 : 1;
            }
        });
        // An ad that finished loading before this screen existed sends no broadcast here, so its
        // state is checked now.
        NativeAd ad = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_recommend
                .ordinal());
        if (ad != null && ad.isAdLoaded()) {
            mRecommendAdapter.onAdLoaded();
        }
        // Cached data is shown at once; a missing or empty list leaves the adapter unchanged until
        // RD_LOAD_SUCCESS_ACTION arrives.
        if (data != null && data.data.resourceList != null
                && data.data.resourceList.size() > 0) {
            mRecommendAdapter.setData(data.data.resourceList);
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept so onNewIntent can pass it to SmartCross.show.
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(mContentView);

        // Creates mRecommendAdapter, which onStart uses without a null check, so this must run in
        // onCreate.
        setupRecyclerView();

        // Built once and reused for every back-press ad; onPause dismisses it.
        mAdDialog = new MaterialDialog.Builder(this).customView(R.layout.facebook_native_ad,
                false).build();
        isShowAd = false;

        registerReceiver();
        // The launch intent goes through the same handling as later intents, so the first open is
        // tracked and a SmartCross payload is shown.
        onNewIntent(getIntent());
        ActiveNotificationService.trySchedule();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowAd = false;
        if (mBroadcastReceiver != null) {
            lbm.unregisterReceiver(mBroadcastReceiver);
        }
        SilentPushUtils.setLastUsedTime(this);
        // Releases the data held by the DataCenter singleton when this screen goes away.
        DataCenter.getInstance().releaseAll();
        if (mRecommendAdapter != null) {
            mRecommendAdapter.onDestroy();
        }

    }

    public int backPressCount;

    /**
     * backPressCount 0 means the next back press may show an ad. Any other value means the next
     * press closes the screen. The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here alone: the base class would track it and close the screen on key up.
        if (keyCode != KeyEvent.KEYCODE_BACK) super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCount == 0) {
                Tracker.onEvent(MainActivity.this, "back_pressed");
                ++backPressCount;

                // getIdentifier returns 0 when no drawable of that name is packaged, which
                // switches each promotion screen off.
                int lockerResId = getResources().getIdentifier("locker", "drawable",
                        getPackageName());
                int hilockerResId = getResources().getIdentifier("wallpaper", "drawable",
                        getPackageName());
                // Options are tried in order: locker promotion, then the wallpaper promotion if
                // its package is missing, then the ad dialog; the two promotion branches leave
                // backPressCount at 1, so the next back press closes the screen.
                if (lockerResId != 0 && !LockConfig.isLockerEnabled() && !AppUtils.isForIkey()) {
                    startActivity(new Intent(this, LockerAdActivity.class));
                } else if (hilockerResId != 0 && !AppUtils.isPackageInstalled(this,
                        HilockerAdActivity.HILOCKER_PKG)) {
                    startActivity(new Intent(this, HilockerAdActivity.class));
                } else if (AdManager.getInstance().showFbNativeDialogAd(AdConstants.AdUnit
                        .Native_back.ordinal(), mAdDialog, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // After dismissal a back press within 5000 ms closes the screen; once the
                        // delay runs out the counter returns to 0 and the next press may show the
                        // ad flow again.
                        backPressCount = 1;
                        HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPressCount = 0;
                            }
                        }, 5000);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click listener handed to the dialog closes the activity.
                        finish();
                    }
                })) {
                    // A shown dialog leaves backPressCount at 2 until it is dismissed, so a back
                    // press while it is open closes the screen.
                    ++backPressCount;
                }
            } else {
                // Reset before finishing so the count starts from 0 if this instance is reused.
                backPressCount = 0;
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every intent, the launch one included, is counted as a homepage open.
        track("user_open_homepage");
        if (intent != null) {
            String openType = intent.getStringExtra("openType");
            // Only intents whose openType extra equals SmartCross carry a payload; all others are
            // only tracked.
            if (!TextUtils.isEmpty(openType) && "SmartCross".equals(openType)) {
                track("smart_cross_open_homepage");
                // Defaults to true when the extra is absent; true makes onStart skip the splash ad
                // once.
                isShowAlert = intent.getBooleanExtra("showAlert", true);
                String jsonData = intent.getStringExtra("data");
                // The data extra is parsed as JSON with DataCenter's shared Gson instance.
                PushMsgContentSmartCrossList dataList = DataCenter.getInstance().getGson()
                        .fromJson(jsonData, PushMsgContentSmartCrossList.class);
                SmartCross.show(this, dataList, mContentView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes an open back-press dialog when the screen is paused.
        if (mAdDialog.isShowing())
            mAdDialog.dismiss();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requests the four units up front so they may be ready when needed; Native_back feeds the
        // back-press dialog and Native_recommend feeds the grid.
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_active.ordinal());
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_recommend.ordinal());
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_more.ordinal());
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_back.ordinal());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.onEvent(MainActivity.this, "plugin_apk", "homepage_show");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The splash ad is requested on every start unless a SmartCross open set the flag.
        if (!isShowAlert)
            AdManager.getInstance().showAd(AdConstants.AdUnit.Ins_splash.ordinal(), null);
        else {
            // Cleared here so only the start right after that open skips the splash ad.
            isShowAlert = false;
        }
        // The state is read again on every start and handed to the adapter.
        imeState = ImeStateManager.getInstance().getState(this);
        mRecommendAdapter.setState(imeState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isShowAlert)
            isShowAlert = false;
    }

    public void track(String msg) {
        // Sends the given message under the key action as a SmartCross event, with homepage_show
        // as its second label.
        final HashMap<String, String> map = new HashMap<>();
        map.put("action", msg);
        Tracker.onEvent(this, "SmartCross", "homepage_show", map);
    }
}
