package com.bralerix.plugin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.plugin.ad.Ad;
import com.bralerix.plugin.managers.AdManager;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ikeyboard.theme.PandaandBear.R;

/**
 * Shows the loaded Facebook native ad of one ad unit full screen, as an interstitial. The unit's
 * AdUnit ordinal arrives in the extra "facebook". When the screen closes, the listener of that
 * unit's Ad is told.
 */
public class FacebookInterstitialActivity extends BaseActivity {
    private Ad mAd;
    private NativeAd mNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_interstitial);

        int adUnit = getIntent().getIntExtra("facebook", -1);
        mAd = AdManager.mAdMap.get(adUnit);
        mNativeAd = AdManager.getInstance().getFbAd(adUnit);
        // Nothing to show without a loaded ad; closing still reaches the listener.
        if (mNativeAd == null || !mNativeAd.isAdLoaded()) {
            finish();
            return;
        }

        ImageView icon = (ImageView) findViewById(R.id.native_ad_icon);
        TextView title = (TextView) findViewById(R.id.native_ad_title);
        TextView body = (TextView) findViewById(R.id.native_ad_body);
        MediaView media = (MediaView) findViewById(R.id.native_ad_media);
        TextView callToAction = (TextView) findViewById(R.id.nativeAdCallToAction);
        LinearLayout adUnitView = (LinearLayout) findViewById(R.id.ad_unit);

        title.setText(mNativeAd.getAdTitle());
        body.setText(mNativeAd.getAdBody());
        callToAction.setText(mNativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), icon);
        media.setNativeAd(mNativeAd);
        adUnitView.addView(new AdChoicesView(this, mNativeAd, true), 0);

        // The whole ad area is the clickable area of the ad.
        mNativeAd.registerViewForInteraction(adUnitView);

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }
        // Only a real close counts, not a re-creation.
        if (isFinishing() && mAd != null && mAd.getAdListener() != null) {
            mAd.getAdListener().onAdClosed();
        }
    }
}
