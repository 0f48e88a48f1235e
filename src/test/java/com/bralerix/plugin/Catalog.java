package com.bralerix.plugin;

import android.net.Uri;
import android.os.Looper;

import com.ikeyboard.theme.PandaandBear.R;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import catalogstub.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the catalog stand-in where the app's setting points, and waits for the app's answers.
 */
public final class Catalog {
    private Catalog() {
    }

    public static CatalogServer start() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.catalog_base_url);
        return CatalogServer.start(Uri.parse(base).getPort());
    }

    /**
     * Runs the main looper until the condition holds (the network answers on other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
