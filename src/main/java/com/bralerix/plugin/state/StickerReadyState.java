/*
 * Opens the keyboard app on its sticker page after an ad. action shows the "Ins_active" ad unit
 * via AdManager, and when the ad is closed it starts NavigationActivity in package pkgName with
 * "currentFragment" set to "sticker".
 */
package com.bralerix.plugin.state;

import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.managers.AdManager;

public class StickerReadyState extends ReadyState {
    public StickerReadyState(String pkgName) {
        super(pkgName);
    }

    public static void startKeyboard(Context context) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_MAIN);
            // Static method, so pkgName is a static field shared by all instances.
            intent.setClassName(pkgName,
                    "com.bralerix.ikeyboarduirestruct.NavigationActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Chooses the page by the "currentFragment" key, where the other states use a boolean
            // flag instead.
            intent.putExtra("currentFragment","sticker");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void action(final Context context) {
        AdManager adManager = AdManager.getInstance();
        // Only the closed callback launches the keyboard; the load, failure and click callbacks
        // are empty.
        adManager.showAd(AdConstants.AdUnit.Ins_active.ordinal(), new AdListener() {
            @Override
            public void onAdStartLoad(boolean viewHidden) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdLoadFailed() {

            }

            @Override
            public void onAdClosed() {
                startKeyboard(context);
            }

            @Override
            public void onAdClicked() {

            }
        });
    }

}
