/*
 * Shows a dialog asking the user to install the keyboard app. The title depends on
 * AppUtils.isForIkey. "Get" opens the store page for imePkgName and logs the yes click, "later"
 * only logs the no click, and either button closes the dialog. The dialog's display is logged as
 * well.
 */
package com.bralerix.plugin.state;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.utils.AppUtils;
import com.smartcross.app.Tracker;

public class NotInstalledState extends State {

    public NotInstalledState(String pkgName) {
        super(pkgName);
    }

    @Override
    public void action(final Context context) {
        View layout = View.inflate(context, R.layout.dialog_guide_install_ime, null);
        TextView titleView = (TextView) layout.findViewById(R.id.tv_guide_title);
		if (AppUtils.isForIkey()) {
			titleView.setText(R.string.guide_install_ikey_title);
		} else {
			titleView.setText(R.string.guide_install_kika_title);
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
        builder.setView(layout);
        // Final so the click listener below can dismiss this same dialog.
        final Dialog dialog = builder.create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_later:
                        Tracker.onEvent(context, "plugin_apk", "no_click");
                        break;
                    case R.id.btn_get:
                        AppUtils.gotoGooglePlay(context, imePkgName);
                        Tracker.onEvent(context, "plugin_apk", "yes_click");
                        break;
                }
                // Outside the switch, so a tap on either button closes the dialog.
                dialog.dismiss();
            }
        };
        // One listener serves both buttons and tells them apart by view id.
        layout.findViewById(R.id.btn_later).setOnClickListener(clickListener);
        layout.findViewById(R.id.btn_get).setOnClickListener(clickListener);
        dialog.show();
        // Logged after show(), once for each time the dialog is displayed.
        Tracker.onEvent(context, "plugin_apk", "keyboardpage_show");
    }
}
