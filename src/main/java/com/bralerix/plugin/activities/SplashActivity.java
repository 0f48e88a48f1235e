package com.bralerix.plugin.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.managers.AdManager;

/**
 * The launcher: starts loading the splash interstitial, which the home screen shows when it
 * starts, opens the home screen with this intent's extras (a SmartCross open arrives in them) and
 * finishes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_splash.ordinal());

        Intent intent = new Intent(this, MainActivity.class).putExtras(getIntent());
        // A home screen already open receives the extras in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
