/*
 * Loads and shows ads for numbered ad units, choosing between Facebook Audience Network native ads
 * and AdMob interstitials and banners. Each unit's state lives in an Ad record in the static
 * mAdMap, keyed by AdUnit ordinal. init() must run before any load, because it fills the
 * resource-name maps that createAd resolves into unit ids. Load callbacks update the Ad, report it
 * through track, and call notifyADState, which sends local broadcasts for some units; a failure is
 * retried at most once. showAd, showInterstitialAd and showFbNativeDialogAd later display whatever
 * loaded ad is stored for a unit.
 */
package com.bralerix.plugin.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activities.FacebookInterstitialActivity;
import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.ad.Ad;
import com.bralerix.plugin.ad.AdConstants.AdStrategy;
import com.bralerix.plugin.ad.AdConstants.AdType;
import com.bralerix.plugin.ad.AdConstants.AdUnit;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.http.NetworkTools;
import com.bralerix.plugin.kika.utils.DeviceUtils;
import com.bralerix.plugin.kika.utils.PackageUtil;
import com.smartcross.app.LOG;
import com.smartcross.app.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    private Context mContext;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AdManager mInstance;
    /**
     * Set by showInterstitialAd after a successful show for Ins_active or Ins_splash, and cleared
     * by showAd on the next call, so those units alternate between shown and skipped.
     */
    public static boolean interstitialJustShown;

    /**
     * Compared against AdStrategy ordinals in loadAd; 0 is the default until setAdStrategy is
     * called.
     */
    public int mStrategy = 0;
    /**
     * Shared by all banner units: it stays false until any banner first loads, and while false a
     * new banner view is hidden until its own load succeeds.
     */
    boolean isInflate = false;
    /**
     * Becomes true after the first native dialog is shown, so later dialogs do not add a second
     * AdChoicesView to the same ad container.
     */
    boolean isBackShowed = false;


    /**
     * One Ad per AdUnit ordinal, created on the first load and reused after that, so its times and
     * reload counts carry over between loads.
     */
    public static SparseArray<Ad> mAdMap = new SparseArray<>();
    /**
     * Maps an AdUnit ordinal to the name of a string resource, not to the id itself; getAdUnitId
     * resolves the name. Filled by init().
     */
    public static SparseArray<String> mFbAdUnitId = new SparseArray<>();
    public static SparseArray<String> mAdmobAdUnitId = new SparseArray<>();


    private AdManager() {
        mContext = App.getContext();
    }


    /**
     * Both the build flag and a live network connection are required; failing either one logs both
     * values and returns false.
     */
    private boolean checkShowAdCondition() {
        boolean res = false;
        if (isShowAd() && NetworkTools.isNetworkConnected(mContext)) {
            res = true;
        } else {
            LOG.e("cannot show load ad due to : isShowAd:" + isShowAd() + "is network connected:" + NetworkTools.isNetworkConnected(mContext));
        }
        return res;
    }

    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * Valid indexes are the AdUnit ordinals; with N enum values, 0 to N-1 pass and anything else
     * is logged and rejected.
     */
    private boolean isAdUnitValid(int adUnitIndex) {
        if ((adUnitIndex < 0) || (adUnitIndex >= AdUnit.values().length)) {
            LOG.e("adUnit is invalid:" + adUnitIndex + " ad size is:" + AdUnit.values().length);
            return false;
        }
        return true;
    }

    /**
     * Returns null for an out-of-range index. A unit with no entry in a name map gets a null id
     * for that network, so a later load for that network stops at its empty-id check. The type
     * starts as Facebook and is overwritten by whichever load method runs.
     */
    public static Ad createAd(int adUnitIndex) {
        Ad ad = null;
        if ((adUnitIndex >= 0) && (adUnitIndex < AdUnit.values().length)) {
            ad = new Ad();
            ad.setAdUnit(AdUnit.values()[adUnitIndex].name());
            ad.setFbAdUnitId(getAdUnitId(mFbAdUnitId.get(adUnitIndex)));
            ad.setAdmobAdUnitId(getAdUnitId(mAdmobAdUnitId.get(adUnitIndex)));
            ad.setAdType(AdType.Facebook.name());
        }
        return ad;
    }


    /**
     * Matches by ordinal; the overload below matches a stored Ad by its unit name, ignoring case.
     */
    private boolean isNativeAd(int adUnitIndex) {
        return (AdUnit.Native_recommend.ordinal() == adUnitIndex) || (AdUnit.Native_back.ordinal() == adUnitIndex) || (AdUnit.Native_home.ordinal() == adUnitIndex);
    }

    private boolean isNativeAd(Ad ad) {
        return (ad != null) && (AdUnit.Native_recommend.name().equalsIgnoreCase(ad.getAdUnit()) || AdUnit.Native_back.name().equalsIgnoreCase(ad.getAdUnit()) || AdUnit.Native_home.name().equalsIgnoreCase(ad.getAdUnit()));
    }


    /**
     * Resolves the resource name at runtime through getIdentifier in the app's own package. It
     * returns null for an empty name or when no string resource by that name exists (resId 0).
     */
    public static String getAdUnitId(String name) {
        if (!TextUtils.isEmpty(name)) {
            int resId = getInstance().mContext.getResources().getIdentifier(name, "string", getInstance().mContext.getPackageName());
            if (resId != 0) {
                return getInstance().mContext.getString(resId);
            }
        }
        return null;
    }


    /**
     * Starts an asynchronous interstitial load and increments times right away, so the callbacks
     * see the count that includes this attempt.
     */
    final void loadAdmobInterstitialAd(final Context context, final Ad ad) {
        if (ad == null) return;
        if (TextUtils.isEmpty(ad.getAdmobAdUnitId())) {
            LOG.e("getAdmobAdUnitId is null");
            return;
        }
        ad.setAdType(AdType.Admob.name());
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ad.getAdmobAdUnitId());
        final long startTime = System.currentTimeMillis();
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // The first failure (reloadCount 0) retries immediately and marks the Ad with
                // reloadCount 1; the retry's failure resets it to 0, so each chain has one retry.
                // The count is set after the retry starts, which relies on the new load reporting
                // back after this callback returns.
                ad.setState(false);
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdType(AdType.Admob.name());
                AdManager.getInstance().track("adIns", "load", ad);
                // notifyADState runs before reloadCount changes. For Ins_splash, first attempt
                // times=1 broadcasts failure; the retry makes times=2 with reloadCount 1, so its
                // result is broadcast too.
                AdManager.getInstance().notifyADState(ad);
                if (ad.getReloadCount() == 0) {
                    AdManager.getInstance().loadAdmobInterstitialAd(context, ad);
                    ad.setReloadCount(1);
                } else {
                    ad.setReloadCount(0);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdmobAd(interstitialAd);
                AdManager.getInstance().track("adIns", "load", ad);
                AdManager.getInstance().notifyADState(ad);
                // A success ends the failure chain, so the next failure gets its retry.
                ad.setReloadCount(0);
            }

            // An opened interstitial is tracked as a click; once showAdmobInterstitialAd swaps the
            // listener, this handler no longer runs.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                AdManager.getInstance().track("adIns", "click", ad);

            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("4022DD3D3A54BCF940AC1BDF80518A99").build());
        ad.setTimes(ad.getTimes() + 1);
    }

    /**
     * Loads a Facebook native ad for any unit, interstitial or native. Its callbacks mirror the
     * AdMob ones, but failures may switch networks.
     */
    final void loadFbAd(final Context context, final Ad ad) {
        if (ad == null) return;

        if (TextUtils.isEmpty(ad.getFbAdUnitId())) {
            LOG.e("getFbAdUnitId is null");
            return;
        }

        ad.setAdType(AdType.Facebook.name());
        final NativeAd nativeAd = new NativeAd(context, ad.getFbAdUnitId());
        final long startTime = System.currentTimeMillis();

        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(final com.facebook.ads.Ad subAd) {
                LOG.e("onAdClicked: in adManager");
                // After a click the stored ad has been used, so a new load starts right away; this
                // also increments times.
                ad.setFbAd(subAd);
                ad.setState(true);
                ad.setAdType(AdType.Facebook.name());
                AdManager.getInstance().track(isNativeAd(ad) ? "adNative" : "adIns", "click", ad);
                AdManager.getInstance().loadFbAd(context, ad);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad subAd) {
                ad.setFbAd(subAd);
                ad.setState(true);
                ad.setAdType(AdType.Facebook.name());
                ad.setDuration(System.currentTimeMillis() - startTime);
                AdManager.getInstance().track(isNativeAd(ad) ? "adNative" : "adIns", "load", ad);
                AdManager.getInstance().notifyADState(ad);
                ad.setReloadCount(0);
            }

            @Override
            public void onError(com.facebook.ads.Ad subAd, AdError adError) {
                ad.setState(false);
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdType(AdType.Facebook.name());
                AdManager.getInstance().track(isNativeAd(ad) ? "adNative" : "adIns", "load", ad);
                AdManager.getInstance().notifyADState(ad);
                // reloadCount is set to 1 before the retry starts, so the retry's own failure
                // takes the else branch. Example: the first error with code 1002 loads AdMob once;
                // if that also fails, the count goes back to 0 and the chain stops.
                if (ad.getReloadCount() == 0) {
                    ad.setReloadCount(1);
                    switch (adError.getErrorCode()) {
                        // these Facebook error codes fall back to AdMob, others retry Facebook later
                        case 1001:
                        case 1002:
                        case 1203:
                            AdManager.getInstance().loadAdmobInterstitialAd(context, ad);
                            break;
                        default:
                            // Other error codes retry Facebook on the main thread after 15 000 ms
                            // (1000 * 15).
                            HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                                public void run() {
                                    AdManager.getInstance().loadFbAd(context, ad);
                                }
                            }, 1000 * 15);
                            break;
                    }
                } else {
                    ad.setReloadCount(0);
                }
            }
        });
        nativeAd.loadAd();
        ad.setTimes(ad.getTimes() + 1);
    }

    /**
     * Only two units react. Ins_splash broadcasts the first attempt's result (times 1), and also
     * the second attempt's result when it is a retry (times 2 with reloadCount not 0).
     * Native_recommend broadcasts only on success. Every other unit sends nothing.
     */
    final void notifyADState(final Ad ad) {
        if (AdUnit.Ins_splash.name().equals(ad.getAdUnit())) {
            if ((ad.getTimes() == 1)
                    || (ad.getTimes() == 2) && (ad.getReloadCount() != 0)) {
                if (ad.isState()) {
                    broadcast("ad_loaded");
                } else {
                    broadcast("ad_failed_to_load");
                }
            }
        } else if (AdUnit.Native_recommend.name().equals(ad.getAdUnit())) {
            if (ad.isState()) {
                broadcast(MainActivity.AD_LOAD_SUCCESS_ACTION);
            }
        }
    }


    /**
     * Ins_locker and the banner units have only AdMob names, and Native_home has no name in either
     * map, so createAd leaves the missing ids null.
     */
    public void init() {
        mFbAdUnitId.put(AdUnit.Ins_splash.ordinal(), "fb_banner_ad_unit_id");
        mFbAdUnitId.put(AdUnit.Ins_active.ordinal(), "fb_banner_ad_unit_id_interstitial");
        mFbAdUnitId.put(AdUnit.Ins_more.ordinal(), "fb_banner_ad_unit_id_more");
        mFbAdUnitId.put(AdUnit.Native_recommend.ordinal(), "facebook_ad_unit_id_recommend");
        mFbAdUnitId.put(AdUnit.Native_back.ordinal(), "facebook_ad_unit_id_back");
        mAdmobAdUnitId.put(AdUnit.Ins_splash.ordinal(), "banner_ad_unit_id");
        mAdmobAdUnitId.put(AdUnit.Ins_active.ordinal(), "banner_ad_unit_id_interstitial");
        mAdmobAdUnitId.put(AdUnit.Ins_more.ordinal(), "banner_ad_unit_id_more");
        mAdmobAdUnitId.put(AdUnit.Ins_locker.ordinal(), "ad_lock_ad_unit_id");
        mAdmobAdUnitId.put(AdUnit.Banner_main.ordinal(), "banner_ad_unit_id_banner");
        mAdmobAdUnitId.put(AdUnit.Banner_detail.ordinal(), "banner_ad_unit_id_detail");
        mAdmobAdUnitId.put(AdUnit.Banner_locker.ordinal(), "ad_lock_ad_unit_id_banner");
    }

    public boolean isShowAd() {
        return BuildConfig.SHOW_AD;
    }

    public void setAdStrategy(int adStrategy) {
        mStrategy = adStrategy;
    }

    /**
     * Network choice: with Facebook installed and the Native_ins strategy, every unit loads from
     * Facebook. With Facebook installed and any other strategy, native units load from Facebook
     * and the rest from AdMob. Without Facebook, every unit loads from AdMob.
     */
    public void loadAd(int adUnitIndex) {

        LOG.e("adUnit:" + AdUnit.values()[adUnitIndex].name());
        if (!checkShowAdCondition()) {
            return;
        }

        if (!isAdUnitValid(adUnitIndex)) {
            return;
        }
        Ad ad = null;

        if (mAdMap.get(adUnitIndex) != null) {
            ad = mAdMap.get(adUnitIndex);
        } else {
            ad = createAd(adUnitIndex);
        }

        // times is reset only for a newly created Ad; a reused one keeps counting, which changes
        // what notifyADState broadcasts for Ins_splash.
        if (ad == null) {
            return;
        } else if (mAdMap.get(adUnitIndex) == null) {
            ad.setTimes(0);
        }

        mAdMap.put(adUnitIndex, ad);

        if (PackageUtil.isFbInstalled) {
            if (mStrategy == AdStrategy.Native_ins.ordinal()) {
                loadFbAd(mContext, ad);
            } else {
                if (!isNativeAd(adUnitIndex)) {
                    loadAdmobInterstitialAd(mContext, ad);
                } else {
                    loadFbAd(mContext, ad);
                }
            }
        } else {
            loadAdmobInterstitialAd(mContext, ad);
        }
    }

    /**
     * Whenever nothing is shown, the listener's onAdClosed is called so the caller can go on as if
     * an ad had been dismissed.
     */
    public void showAd(int adUnitIndex, AdListener adListener) {
        if (!checkShowAdCondition()) {
            interstitialJustShown = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        } else {
            // interstitialJustShown is set after an Ins_active or Ins_splash interstitial is
            // shown. The next showAd call then shows nothing, closes the listener and clears the
            // flag, so those units alternate between shown and skipped.
            if (!interstitialJustShown) {
                if (!showInterstitialAd(adUnitIndex, adListener) && adListener != null) {
                    adListener.onAdClosed();
                }
            } else {
                LOG.e("cannot show load ad due to : isShowAd: false");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                interstitialJustShown = false;
            }
        }
    }


    /**
     * Uses only an ad that is already loaded: a loaded Facebook NativeAd is preferred, then a
     * loaded AdMob interstitial. It returns false when the unit has no Ad or neither ad is ready.
     */
    public boolean showInterstitialAd(int adUnitIndex, AdListener listener) {
        boolean res = false;

        if (!isAdUnitValid(adUnitIndex)) {
            return res;
        }

        Ad ad = mAdMap.get(adUnitIndex);

        if (ad == null) {
            LOG.e("cannot show ad since ad is null");
            interstitialJustShown = false;
            return false;
        }

        // The listener is stored on the Ad so that close handlers reached later through the Ad can
        // notify the caller.
        ad.setAdListener(listener);

        if ((ad.getFbAd() != null) && (ad.getFbAd() instanceof NativeAd) &&
                ((NativeAd) ad.getFbAd()).isAdLoaded()) {
            LOG.e("show fb ad");
            if (ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_active.name())
                    || ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_splash.name())) {
                interstitialJustShown = showFbInterstitialAd(ad, adUnitIndex);
                return interstitialJustShown;
            } else {
                return showFbInterstitialAd(ad, adUnitIndex);
            }
        } else if ((ad.getAdmobAd() != null) &&
                (ad.getAdmobAd() instanceof InterstitialAd) && ((InterstitialAd) ad.getAdmobAd()).isLoaded()) {
            LOG.e("show admob ad");
            if (ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_active.name())
                    || ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_splash.name())) {
                interstitialJustShown = showAdmobInterstitialAd(ad);
                return interstitialJustShown;
            } else {
                return showAdmobInterstitialAd(ad);
            }
        }

        return res;
    }


    /**
     * Replaces the listener set at load time with one that only forwards onAdClosed to the Ad's
     * stored listener, then shows the ad and tracks an impression.
     */
    private boolean showAdmobInterstitialAd(final Ad ad) {
        try {
            LOG.e(ad.getAdUnit());
            final InterstitialAd interstitialAd = (InterstitialAd) ad.getAdmobAd();
            if (interstitialAd != null) {
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (ad.getAdListener() != null) {
                            ad.getAdListener().onAdClosed();
                        }
                    }
                });
                interstitialAd.show();
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                AdManager.getInstance().track("adIns", "impression", ad);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the stored AdMob ad is null or showing throws; the listener is closed here
        // before returning false.
        if (ad.getAdListener() != null) {
            ad.getAdListener().onAdClosed();
        }
        return false;
    }

    /**
     * Displays the Facebook ad by starting FacebookInterstitialActivity with the unit index under
     * the extra "facebook". The impression is tracked as soon as the activity is started.
     */
    private boolean showFbInterstitialAd(final Ad ad, int adUnit) {
        try {
            LOG.e(ad.getAdUnit());
            NativeAd nativeAd = (NativeAd) ad.getFbAd();
            if (nativeAd != null) {
                Intent intent = new Intent(mContext,
                        FacebookInterstitialActivity.class);
                intent.putExtra("facebook", adUnit);
                // mContext comes from App.getContext() rather than an Activity, and Android
                // requires FLAG_ACTIVITY_NEW_TASK when starting an activity from such a context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                ad.setState(true);
                ad.setAdType(AdType.Facebook.name());
                AdManager.getInstance().track("adIns", "impression", ad);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ad.getAdListener() != null) {
            ad.getAdListener().onAdClosed();
        }
        return false;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get these
     * intents.
     */
    public void broadcast(String action) {
        LOG.e(action);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }

    /**
     * Returns null unless the unit has an Ad whose Facebook ad is a NativeAd; the result may still
     * be unloaded, so callers check isAdLoaded.
     */
    public NativeAd getFbAd(int adUnit) {
        Ad ad = mAdMap.get(adUnit);
        return (ad != null) && (ad.getFbAd() != null) && (ad.getFbAd() instanceof NativeAd) ? (NativeAd) ad.getFbAd() : null;
    }

    /**
     * The ad shown always comes from Native_back; adUnit only has to pass the range check. Returns
     * true only when that ad is loaded and the dialog was shown.
     */
    public boolean showFbNativeDialogAd(int adUnit, MaterialDialog adDialog, DialogInterface.OnDismissListener onDismissListener, View.OnClickListener exitListener) {

        if (!checkShowAdCondition() || !isAdUnitValid(adUnit) || (adDialog == null)) {
            return false;
        }

        NativeAd fbAd = AdManager.getInstance().getFbAd(AdUnit.Native_back.ordinal());

        if ((fbAd != null) && fbAd.isAdLoaded()) {

            // Without a custom view nothing is bound, but the dialog is still shown and the
            // impression is tracked.
            if (adDialog.getCustomView() != null) {
                ImageView icon= (ImageView) adDialog.getCustomView().findViewById(R.id.native_ad_icon);
                TextView title = (TextView) adDialog.getCustomView().findViewById(R.id.native_ad_title);
                TextView body = (TextView) adDialog.getCustomView().findViewById(R.id.native_ad_body);
                MediaView media = (MediaView) adDialog.getCustomView().findViewById(R.id.native_ad_media);
                // This container is looked up on the dialog's whole view, while the other fields
                // come from its custom view; it must be a LinearLayout so AdChoicesView can be
                // inserted at its first position.
                View adUnitView = adDialog.getView().findViewById(R.id.ad_unit);
                View exitView =adDialog.getCustomView().findViewById(R.id.exit);
                title.setText(fbAd.getAdTitle());
                body.setText(fbAd.getAdBody());

                NativeAd.downloadAndDisplayImage(fbAd.getAdIcon(), icon);

                fbAd.getAdCoverImage();
                media.setNativeAd(fbAd);

                if (!isBackShowed) {
                    ((LinearLayout) adUnitView).addView(new AdChoicesView(mContext, fbAd, true), 0);
                }
                if (exitListener != null) {
                    exitView.setOnClickListener(exitListener);
                }
                if (onDismissListener != null) {
                    adDialog.setOnDismissListener(onDismissListener);
                }

                // Registering the container makes clicks anywhere inside it count as Facebook ad
                // clicks.
                fbAd.registerViewForInteraction(adUnitView);

            }

            adDialog.show();
            getInstance().track("adNative", "impression", mAdMap.get(AdUnit.Native_back.ordinal()));
            isBackShowed = true;
            return true;

        }
        return false;
    }


    /**
     * Binds an AdMob smart banner to the given view and starts loading it. Unlike interstitials,
     * banners do not increment times and are not retried; results go straight to the optional
     * listener.
     */
    public void loadAdmobBannerAd(int adUnitIndex, final AdView adView, final AdListener listener) {
        if (!checkShowAdCondition()) {
            return;
        }

        if (!isAdUnitValid(adUnitIndex)) {
            return;
        }
        if (adView == null) {
            return;
        }

        LOG.e(AdUnit.values()[adUnitIndex].name());

        Ad ad = null;

        if (mAdMap.get(adUnitIndex) != null) {
            ad = mAdMap.get(adUnitIndex);
        } else {
            ad = createAd(adUnitIndex);
        }
        final boolean hasListener = listener != null;

        // Banners need an AdMob id; units without one in init() return here before the Ad is
        // stored.
        if ((ad == null) || TextUtils.isEmpty(ad.getAdmobAdUnitId())) {
            return;
        } else if (mAdMap.get(adUnitIndex) == null) {
            ad.setTimes(0);
        }
        mAdMap.put(adUnitIndex, ad);
        final long startTime = System.currentTimeMillis();
        if (!isInflate) {
            adView.setVisibility(View.GONE);
        }

        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(ad.getAdmobAdUnitId());
        final Ad finalAd = ad;
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                finalAd.setState(false);
                finalAd.setDuration(System.currentTimeMillis() - startTime);
                finalAd.setAdType(AdType.Admob.name());
                AdManager.getInstance().track("adBanner", "load", finalAd);
                if (hasListener) {
                    listener.onAdLoadFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                finalAd.setState(true);
                finalAd.setAdType(AdType.Admob.name());
                finalAd.setDuration(System.currentTimeMillis() - startTime);
                AdManager.getInstance().track("adBanner", "load", finalAd);
                // The view is made visible on the first successful load, and isInflate then keeps
                // later banners from being hidden before they load.
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                isInflate = true;
                if (hasListener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                finalAd.setState(true);
                finalAd.setAdType(AdType.Admob.name());
                AdManager.getInstance().track("adBanner", "click", finalAd);
                if (hasListener) {
                    listener.onAdClicked();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().addTestDevice("4022DD3D3A54BCF940AC1BDF80518A99").build());
        if (hasListener) {
            // Passes true until some banner has loaded once, telling the caller this load starts
            // with a hidden view.
            listener.onAdStartLoad(!isInflate);
        }

    }

    /**
     * layout names the ad kind (adIns, adNative, adBanner) and item names the event (load, click,
     * impression). The Ad's fields are sent as strings, so ad must not be null.
     */
    public void track(String layout, String item, Ad ad) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lan", DeviceUtils.getLanguage(mContext));
        params.put("name", mContext.getString(R.string.app_name));
        params.put("duration", ad.getDuration() + "");
        params.put("state", ad.isState() + "");
        params.put("times", ad.getTimes() + "");
        params.put("adType", ad.getAdType());
        params.put("ad_unit", ad.getAdUnit());
        params.put("reload_count", ad.getReloadCount() + "");
        Tracker.onEvent(mContext, layout, item, params);
        LOG.e("layout:" + layout + "\nitem" + item + "\n" + ad.toString());
    }


}
