package com.bralerix.plugin.kika.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.ikeyboard.theme.PandaandBear.R;

/**
 * A store screen whose layout holds a Toolbar with id toolbar, used as the action bar with the
 * home button shown as up.
 */
public abstract class ToolBarActivity extends BaseActivity {

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
