/*
 * Shows a full-screen promotion for the package in HILOCKER_PKG, with one click handler serving
 * both buttons and telling them apart by view id.
 */
package com.bralerix.plugin.activities;

import android.os.Bundle;
import android.view.View;

import com.bralerix.plugin.utils.AppUtils;
import com.ikeyboard.theme.PandaandBear.R;

/**
 * Promotes the hilocker app with the "wallpaper" drawable: the button opens its store page,
 * closing finishes.
 */
public class HilockerAdActivity extends BaseActivity implements View.OnClickListener {
    static final String HILOCKER_PKG = "com.hilocker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hilocker_ad);
        findViewById(R.id.hilocker_get).setOnClickListener(this);
        findViewById(R.id.hilocker_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hilocker_get:
                // Opens the store page first, then finishes, so returning from the store does not
                // land on the promotion again.
                AppUtils.gotoGooglePlay(this, HILOCKER_PKG);
                finish();
                break;
            case R.id.hilocker_close:
                finish();
                break;
        }
    }
}
