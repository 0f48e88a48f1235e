/*
 * Starts the catalog server, launches the splash screen, and follows the activity it starts into
 * the home screen. It then waits for the recommended list to load over the network, lays the list
 * out, and prints the two header button labels and each recommended theme title. The server is
 * stopped in a finally block, so it shuts down even when a step fails.
 */
package com.bralerix.plugin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.kika.widget.SingleThemeView;
import com.ikeyboard.theme.PandaandBear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import catalogstub.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host as the launcher would and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

    @Test
    public void showHomeScreen() throws Exception {
        CatalogServer catalog = Catalog.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash screen starts the home screen itself. Passing that intent on gives
            // MainActivity the same extras a real launch would.
            Intent next = shadowOf(splash).getNextStartedActivity();
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
            final RecyclerView list = (RecyclerView) home.get().findViewById(R.id.rv_recommend);
            // More than one item is needed because position 0 is the header row with the buttons;
            // the themes follow it.
            Catalog.waitFor(() -> list.getAdapter().getItemCount() > 1);
            list.measure(0, 0);
            // The large height lets every row get laid out. findViewHolderForAdapterPosition
            // returns null for rows that have not been laid out.
            list.layout(0, 0, 1080, 20000);

            System.out.println("== Home screen ==");
            System.out.println("[" + ((TextView) home.get().findViewById(R.id.btn_active)).getText() + "] ["
                    + ((TextView) home.get().findViewById(R.id.btn_more_theme)).getText() + "]");
            // Starts at 1 to skip the header row.
            for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                SingleThemeView card = (SingleThemeView) holder.itemView.findViewById(R.id.iv_recommend);
                System.out.println("recommended: " + ((TextView) card.findViewById(R.id.text_title)).getText());
            }
        } finally {
            catalog.stop();
        }
    }
}
