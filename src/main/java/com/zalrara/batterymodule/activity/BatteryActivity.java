/*
 * Full-screen activity shown over the keyguard while charging, with the battery percentage in a
 * wave view, a clock, floating hearts and a native Facebook ad. onCreate builds the views, starts
 * ScreenStatusService and adds a heart every 500 ms. It shows a preloaded ad from
 * FacebookUtils.nativeAdMap, or requests one that onAdLoaded fills in later. A BatteryReceiver,
 * registered only between onResume and onPause, updates the percentage and closes the activity
 * when power is disconnected. The screen also closes on an unlock slide, an ad click or the
 * settings dialog's close button, and finish clears the static started flag and detaches the ad
 * listener.
 */
package com.zalrara.batterymodule.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.zalrara.batterymodule.BatteryLockScreenManager;
import com.zalrara.batterymodule.R;
import com.zalrara.batterymodule.ad.FacebookUtils;
import com.zalrara.batterymodule.service.ScreenStatusService;
import com.zalrara.batterymodule.view.BezierLayout;
import com.zalrara.batterymodule.view.CircleProgressBar;
import com.zalrara.batterymodule.view.DigitalClock;
import com.zalrara.batterymodule.view.SlideBar;
import com.zalrara.batterymodule.view.UnlockSlideView;
import com.zalrara.batterymodule.view.WaveLoadingView;
import com.smartcross.app.Tracker;

public class BatteryActivity extends BaseActivity implements AdListener, SlideBar.OnTriggerListener {
    /**
     * Set in onCreate and cleared in finish; it is public so code outside the activity can read
     * it.
     */
    public static boolean isStarted = false;
    BezierLayout mBezierLayout;
    Handler mHandler;
    Runnable mBubbleRunnable;
    WaveLoadingView mWaveLoadingView;
    Dialog mDialog;
    private CircleProgressBar mCircleProgressBar;
    /**
     * Points to the most recently created activity so finishSelf can close it.
     */
    private static BatteryActivity mInstance;
    private ViewStub mAdViewStub;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private View mSetting;
    private MediaView nativeAdMedia;
    private ImageView nativeAdIcon;
    private TextView nativeAdCallToAction;
    private AdChoicesView adChoicesView;
    /**
     * True once the ad stub is inflated. A ViewStub can be inflated only once, so later ads reuse
     * the views found the first time.
     */
    private boolean isInflate;
    private View mAdView;
    private IntentFilter intentFilter;
    private BatteryReceiver batteryReceiver;
    /**
     * When true, finish leaves the native ad registered to its view.
     */
    private boolean isAdClickBeforeUnlock;
    private NativeAd mNativeAd;
    /**
     * Set when the settings dialog is shown. onWindowFocusChanged skips the show event while it is
     * set and then clears it.
     */
    private boolean isAfterDialog;

    public static void finishSelf() {
        if (mInstance != null) {
            mInstance.finish();
        }
    }

    private void initResources() {
        TextView appName = (TextView) findViewById(R.id.app_name_ic);
        ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        try {
            // Names are resolved in the host app's package, so an app named "X" shows "X Fast
            // Charge" with its own icon. A missing name gives id 0, and the exception getString
            // then throws is caught.
            final int appNameId = getResources().getIdentifier("app_name", "string", getPackageName());
            final int appIconId = getResources().getIdentifier("ic_icon", "drawable", getPackageName());
            appName.setText(getString(appNameId) + " Fast Charge");
            appIcon.setBackgroundResource(appIconId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTextClock() {
        DigitalClock textClock = (DigitalClock) findViewById(R.id.text_clock);
        // Both formats are "h:mm", so the clock shows 12-hour time without AM/PM whatever the
        // system setting.
        textClock.setFormat12Hour("h:mm");
        textClock.setFormat24Hour("h:mm");

        DigitalClock dateClock = (DigitalClock) findViewById(R.id.text_clock2);
        dateClock.setFormat24Hour("MM/dd E");
    }

    final void showSettingDialog() {
        // The dialog and its listeners are built once and reused on later taps.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.Dialog);
            View root = View.inflate(this, R.layout.setting_dialog, null);
            mDialog.setContentView(root);
            root.findViewById(R.id.close_lock_screen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close turns the feature off persistently through the manager and then closes
                    // the screen.
                    BatteryLockScreenManager.getInstance().setOpen(false);
                    Tracker.onEvent(BatteryActivity.this, "lock_screen_layout", "setting_dialog_close");
                    finish();
                }
            });
            root.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        // Showing is skipped while the dialog is already visible, so repeated taps log only one
        // show.
        if (mDialog != null && !mDialog.isShowing()) {
            Tracker.onEvent(BatteryActivity.this, "lock_screen_layout", "setting_dialog_show");
            isAfterDialog = true;
            mDialog.show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        FacebookUtils.getInstance().removeAdListener(this);
        isStarted = false;
        // After an ad click made on the keyguard, the ad stays registered to its view, which the
        // manager also holds; in all other cases it is unregistered here.
        if (!isAdClickBeforeUnlock) {
            if (mNativeAd != null)
                mNativeAd.unregisterView();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public void onAdClicked(Ad ad) {
        Tracker.onEvent(BatteryActivity.this, "lock_screen_layout", "lock_ad_click");
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // When the keyguard is still up, the ad view and the click flag go to the manager before
        // closing, so finish skips unregistering the ad. Otherwise the screen just closes.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            BatteryLockScreenManager.getInstance().setFacebookAdView(mAdView);
            BatteryLockScreenManager.getInstance().setAdClickBeforeUnlock(true);
            isAdClickBeforeUnlock = true;
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The ad is taken from the shared map by the same unit id used to request it, rather than
        // from the callback argument.
        mNativeAd = FacebookUtils.nativeAdMap.get(getString(R.string.facebook_ad_unit_id));
        if (mNativeAd != null && mNativeAd.isAdLoaded()) {
            onNativeAdLoaded(mNativeAd);
        }

    }


    /**
     * Empty override, so the back button does nothing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStarted = true;
        mInstance = this;
        setContentView(R.layout.battery__activity_main);
        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.wl);
        mWaveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        mBezierLayout = (BezierLayout) findViewById(R.id.bezier_layout);
        mCircleProgressBar = (CircleProgressBar) findViewById(R.id.circle_progress_bar);
        mAdViewStub = (ViewStub) findViewById(R.id.ad_view_stubCompat);
        mSetting = findViewById(R.id.battery_setting);
        mAdViewStub.setLayoutResource(R.layout.ad_unit_facebook_);
        // The receiver and filter are created here, but registration happens only in onResume and
        // removal in onPause.
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryReceiver = new BatteryReceiver(this);
        UnlockSlideView slideBar = (UnlockSlideView) findViewById(R.id.slide_bar);
        slideBar.setOnTriggerListener(this);
        slideBar.setChildView(findViewById(R.id.gradientView));
        initTextClock();
        initResources();
        startService(new Intent(this, ScreenStatusService.class));
        // The runnable removes any pending copy of itself before adding a heart and rescheduling,
        // so at most one copy is queued. The result is one heart every 500 ms until onDestroy
        // removes it.
        mBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mBubbleRunnable);
                mBezierLayout.addHeart();
                mHandler.postDelayed(mBubbleRunnable, 500);
            }
        };
        // The handler exists before the first post, so the runnable never sees it null.
        mHandler = new Handler();
        mHandler.postDelayed(mBubbleRunnable, 500);
        // The listener is added before checking the map, so an ad that loads after the check still
        // reaches onAdLoaded.
        FacebookUtils.getInstance().addAdListener(this);

        mNativeAd = FacebookUtils.nativeAdMap.get(getString(R.string.facebook_ad_unit_id));
        if (mNativeAd != null && mNativeAd.isAdLoaded()) {
            onNativeAdLoaded(mNativeAd);
        } else {
            FacebookUtils.getInstance().loadFacebookNativeAd(this, getString(R.string.facebook_ad_unit_id));
        }

        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingDialog();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mBubbleRunnable);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME key events that reach this activity are consumed; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static class BatteryReceiver extends BroadcastReceiver {

        private final BatteryActivity activity;

        BatteryReceiver(BatteryActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A default scale of 100 keeps the division working if the extra is missing. For
                // example, level 37 with scale 50 gives (37*100)/50 = 74, and integer division
                // truncates level 1 of 3 to 33.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int percentage = (level * 100) / scale;

                activity.mWaveLoadingView.setProgressValue(percentage);
                // Below 45 the percentage uses the wave color, and from 45 up the full-text color.
                // Both branches clear the top and bottom titles.
                if (percentage < 45) {
                    activity.mWaveLoadingView.setTopTitle("");
                    activity.mWaveLoadingView.setCenterTitle(percentage + "%");
                    activity.mWaveLoadingView.setCenterTitleColor(activity.getResources().getColor(R.color.battery__wave));
                    activity.mWaveLoadingView.setBottomTitle("");
                } else if (percentage >= 45) {
                    activity.mWaveLoadingView.setCenterTitle(percentage + "%");
                    activity.mWaveLoadingView.setTopTitle("");
                    activity.mWaveLoadingView.setCenterTitleColor(activity.getResources().getColor(R.color.battery__full_text));
                    activity.mWaveLoadingView.setBottomTitle("");
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                // Unplugging the charger closes the screen.
                activity.finish();
            }
        }
    }

    public void onNativeAdLoaded(NativeAd ad) {
        // Inflates the ad layout and looks up its views only on the first loaded ad; later ads
        // only rebind text and images.
        if (!isInflate) {
            mAdView = mAdViewStub.inflate();
            isInflate = true;
            nativeAdIcon = (ImageView) mAdView.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) mAdView.findViewById(R.id.native_ad_title);
            nativeAdBody = (TextView) mAdView.findViewById(R.id.native_ad_title_des);
            nativeAdMedia = (MediaView) mAdView.findViewById(R.id.native_ad_media);
            nativeAdCallToAction = (TextView) mAdView.findViewById(R.id.nativeAdCallToAction);
        }

        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);
        ad.getAdCoverImage();
        nativeAdMedia.setNativeAd(ad);
        // The AdChoices view is created once and inserted as the second child of the media
        // background frame.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, ad, true);
            FrameLayout layout = (FrameLayout) mAdView.findViewById(R.id.native_ad_media_bg);
            layout.addView(adChoicesView, 1);
        }
        // Registers the whole inflated ad layout as the clickable area, which leads to
        // onAdClicked.
        ad.registerViewForInteraction(mAdView);
        Tracker.onEvent(this, "lock_screen_layout", "lock_ad_show");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryReceiver);
        if (mCircleProgressBar != null) {
            mCircleProgressBar.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        // FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard; the flags are added
        // again on every resume.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
        // right away and the percentage fills in on each resume.
        registerReceiver(batteryReceiver, intentFilter);
        if (mCircleProgressBar != null) {
            mCircleProgressBar.start();
        }
    }

    @Override
    public void onTrigger(int whichHandle) {
        // Handle 291 is ignored; any other handle counts as an unlock and closes the screen.
        if (whichHandle != 291) {
            Tracker.onEvent(BatteryActivity.this, "lock_screen_layout", "slide_unlock");
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Logs a page show on gaining focus unless isAfterDialog is set; any focus change, gained
        // or lost, then clears the flag.
        if (hasFocus && !isAfterDialog) {
            Tracker.onEvent(BatteryActivity.this, "lock_screen_layout", "lc_page_show");
        }
        isAfterDialog = false;
        super.onWindowFocusChanged(hasFocus);
    }
}
