package com.bralerix.plugin.kika.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.plugin.kika.utils.GooglePlay;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the store screens. Requests handed to addRequest are cancelled when the activity is
 * destroyed, so no callback reaches a screen that is gone.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final List<Call<?>> mRequests = new ArrayList<>();

    protected void addRequest(Call<?> call) {
        mRequests.add(call);
    }

    @Override
    protected void onDestroy() {
        for (Call<?> call : mRequests) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * The view snackbars are shown on. Screens with their own root layout return it.
     */
    public View getRootLayout() {
        return findViewById(android.R.id.content);
    }

    public void showSnackbar(int resId) {
        Snackbar.make(getRootLayout(), resId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Opens the address in the store app, or in a browser when no store can take it.
     *
     * @return whether anything could open it
     */
    public boolean openPlayStore(String url) {
        return GooglePlay.startGooglePlayOrByBrowser(this, url);
    }

    /**
     * Opens the address in whatever app views it.
     *
     * @return whether anything could open it
     */
    public boolean startUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
