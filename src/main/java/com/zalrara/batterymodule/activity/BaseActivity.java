package com.zalrara.batterymodule.activity;

import android.app.Activity;

/**
 * Base of the charging screen's activities.
 */
public class BaseActivity extends Activity {
}
