package com.bralerix.plugin.state;

import android.content.Context;

/**
 * What the home screen's activate button does for the keyboard app imePkgName.
 */
public abstract class State {
    protected String imePkgName;

    public State(String pkgName) {
        imePkgName = pkgName;
    }

    public abstract void action(Context context);
}
