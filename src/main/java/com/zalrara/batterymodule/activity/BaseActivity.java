package com.zalrara.batterymodule.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the charging screen's activities: a plain full-screen window without a title bar.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
