package com.bralerix.plugin.activities;

import android.os.Bundle;

import com.bralerix.plugin.views.LockScreen;

/**
 * Promotes the locker: shows the lock screen as an ad. Turning the locker on or closing finishes
 * the screen.
 */
public class LockerAdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Runnable finishing = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        LockScreen.inflateToContent(this).asAd(finishing, finishing);
    }
}
