package com.bralerix.plugin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

        // Looked up by name, since the drawable is optional; the home screen opens this screen
        // only when it exists.
        int resId = getResources().getIdentifier("wallpaper", "drawable", getPackageName());
        if (resId != 0) {
            ((ImageView) findViewById(R.id.hilocker_image)).setImageResource(resId);
        }

        findViewById(R.id.hilocker_get).setOnClickListener(this);
        findViewById(R.id.hilocker_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hilocker_get:
                AppUtils.gotoGooglePlay(this, HILOCKER_PKG);
                finish();
                break;
            case R.id.hilocker_close:
                finish();
                break;
        }
    }
}
