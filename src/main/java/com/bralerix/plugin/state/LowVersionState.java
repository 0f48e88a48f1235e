package com.bralerix.plugin.state;

import android.content.Context;

import com.bralerix.plugin.utils.AppUtils;

/**
 * The active keyboard app is older than the version this content needs: opens its store page so
 * the user can update it.
 */
public class LowVersionState extends State {
    public LowVersionState(String pkgName) {
        super(pkgName);
    }

    @Override
    public void action(Context context) {
        AppUtils.gotoGooglePlay(context, imePkgName);
    }
}
