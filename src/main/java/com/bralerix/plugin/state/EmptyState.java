package com.bralerix.plugin.state;

import android.content.Context;

/**
 * No keyboard to act on: the activate button does nothing.
 */
public class EmptyState extends State {
    public EmptyState(String pkgName) {
        super(pkgName);
    }

    @Override
    public void action(Context context) {
        // Nothing to do.
    }
}
