package com.bralerix.plugin.state;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The keyboard app is installed but is not the active input method: guides the user to the
 * system input-method settings to enable it.
 */
public class InactiveState extends State {
    public InactiveState(String pkgName) {
        super(pkgName);
    }

    @Override
    public void action(Context context) {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // Allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
