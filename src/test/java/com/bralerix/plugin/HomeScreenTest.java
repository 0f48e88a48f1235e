/*
 * Drives the home screen through its real entry point: each test opens SplashActivity, checks that
 * it finishes, and builds MainActivity from the intent it started. Helpers lay out the recommend
 * grid and click views inside its rows. The keyboard state is set up through the shadow package
 * manager, the shadow input method manager and the secure settings before each activate tap. Tests
 * that need catalog data start the server themselves and keep it in a field so @After can stop it.
 * Outcomes are checked through the next started activity, the latest dialog, whether the activity
 * is finishing, and log output.
 */
package com.bralerix.plugin;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bralerix.plugin.activities.HilockerAdActivity;
import com.bralerix.plugin.activities.LockerAdActivity;
import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.kika.NavigationActivity;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.managers.DataCenter;
import com.ikeyboard.theme.PandaandBear.R;

import net.afpro.lockerbase.LockConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import catalogstub.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as a user uses it: recommended themes, activate, more, back press, SmartCross.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The keyboard package that the activate tests install at different versions and make the
     * default input method.
     */
    private static final String KIKA = "com.qisiemoji.inputmethod";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start the server; it stays null otherwise, so stopCatalog skips it.
     */
    private CatalogServer catalog;

    @After
    public void stopCatalog() {
        if (catalog != null) {
            catalog.stop();
        }
    }

    /** Launches SplashActivity as the launcher would, with these extras, and follows it home. */
    private ActivityController<MainActivity> open(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen must finish itself after forwarding; otherwise it would stay on the
        // back stack under the home screen.
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next()).setup();
    }

    private Intent next() {
        // Takes the next intent that was started and removes it from the queue, or returns null
        // when nothing was started. Tests use the null to check that a tap opened a dialog instead
        // of an activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private RecyclerView grid(MainActivity home) {
        // Measures and lays the grid out again on every call, so rows added after data arrives get
        // view holders before row() looks them up.
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_recommend);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private View row(MainActivity home, int position, int id) {
        // Position 0 is the header holding the activate and more buttons; theme cards start at 1.
        return grid(home).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Installing the same package again replaces its version code, which is how the activate test
     * moves from 128 to 129.
     */
    private void install(String pkg, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void setActiveKeyboard(String pkg) {
        // The default input method is stored as a component, package/class, so this makes the
        // package's Ime the active keyboard.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, pkg + "/.Ime");
    }

    /** Comes back to the home screen (the keyboard state is read on start) and taps activate. */
    private Intent activate(ActivityController<MainActivity> home) {
        // Going through stop and restart runs onStart again, so keyboard changes made since the
        // last tap are picked up before the click.
        home.pause().stop().restart().resume();
        row(home.get(), 0, R.id.btn_active).performClick();
        // Null when the tap showed a dialog rather than starting an activity.
        return next();
    }

    private void assertOpens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    /** A full back key press: down and up. */
    private void back(MainActivity home) {
        // Both the down and the up events are sent so the key is handled as a full press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void recommendedThemesFillTheGridAndOpenTheirDetail() throws Exception {
        catalog = Catalog.start();
        // The data is loaded and waited for before the home screen opens, so the grid is full on
        // its first layout.
        DataCenter.getInstance().loadRecommendData();
        Catalog.waitFor(() -> DataCenter.getInstance().getRecommendData() != null);
        MainActivity home = open(null).get();
        RecyclerView list = grid(home);
        // Four items: the header plus three themes.
        assertEquals(4, list.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // The header spans 2 columns while each theme card spans 1, so themes sit two to a row
        // below a full-width header.
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertTrue(row(home, 0, R.id.btn_more_theme).isShown());
        assertEquals("Bear Honey", ((TextView) row(home, 2, R.id.text_title)).getText().toString());

        row(home, 2, R.id.iv_recommend).performClick();
        Intent detail = next();
        assertOpens(ThemeDetailActivity.class, detail);
        // The tapped theme is passed to the detail screen as a parcelable under key_item.
        assertEquals("bear_honey", ((Item) detail.getParcelableExtra("key_item")).key);
        // Building the detail activity from that intent checks that it starts with those extras.
        Robolectric.buildActivity(ThemeDetailActivity.class, detail).setup();

        // The action button on the third theme opens that theme's store page instead of its detail
        // screen.
        row(home, 3, R.id.button_action).performClick();
        assertEquals("market://details?id=com.example.theme.forestnight", next().getDataString());
    }

    @Test
    public void withoutTheCatalogTheHeaderShowsAloneUntilDataArrives() throws Exception {
        MainActivity home = open(null).get();
        RecyclerView list = grid(home);
        // With no server running, only the header row exists.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(row(home, 0, R.id.btn_active).isShown());

        catalog = Catalog.start();
        DataCenter.getInstance().loadRecommendData();
        // Once data arrives, the open grid grows from 1 to 4 items without reopening the screen.
        Catalog.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Panda Bamboo", ((TextView) row(home, 1, R.id.text_title)).getText().toString());
    }

    @Test
    public void activateFollowsTheKeyboardState() {
        ActivityController<MainActivity> home = open(null);
        // No keyboard installed: the install guide; "later" closes it, "get" opens the store.
        assertNull(activate(home));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.guide_install_kika_title),
                ((TextView) guide.findViewById(R.id.tv_guide_title)).getText().toString());
        // Later closes the guide without starting anything, and the next tap shows the guide
        // again.
        guide.findViewById(R.id.btn_later).performClick();
        assertFalse(guide.isShowing());
        assertNull(activate(home));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get).performClick();
        assertEquals("market://details?id=" + KIKA, next().getDataString());

        // Installed but older than the theme needs: the store page to update (before enabling).
        install(KIKA, 128);
        assertEquals("market://details?id=" + KIKA, activate(home).getDataString());
        // Recent enough but not the active input method: the input-method settings.
        install(KIKA, 129);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, activate(home).getAction());
        // Active and recent: the keyboard opens on this theme (the Ins_active ad is not filled).
        setActiveKeyboard(KIKA);
        Intent keyboard = activate(home);
        assertEquals(KIKA, keyboard.getComponent().getPackageName());
        // The keyboard is opened on its theme page and given this app's package name.
        assertEquals("theme", keyboard.getStringExtra("currentFragment"));
        assertEquals(app.getPackageName(), keyboard.getStringExtra("theme_package_name"));
    }

    @Test
    public void everyDefaultKeyboardCountsWithoutAList() {
        ActivityController<MainActivity> home = open(null);
        install("com.emoji.coolkeyboard", 10);
        setActiveKeyboard("com.emoji.coolkeyboard");
        assertEquals("com.emoji.coolkeyboard", activate(home).getComponent().getPackageName());
    }

    @Test
    public void preloadedKeyboardsCountAsKnownOnes() {
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        ActivityController<MainActivity> home = open(null);
        // Installed, not enabled.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.suinitt.inputmethod", "Ime", "Ime", null)));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, activate(home).getAction());
        // Enabled, not active.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.mediatek.inputmethod.framework", "Ime", "Ime", null)));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, activate(home).getAction());
        // Active: ready, whatever its version.
        setActiveKeyboard("com.guli.inputmethod");
        assertEquals("com.guli.inputmethod", activate(home).getComponent().getPackageName());
    }

    @Test
    public void moreOpensTheStore() {
        MainActivity home = open(null).get();
        row(home, 0, R.id.btn_more_theme).performClick();
        Intent store = next();
        assertOpens(NavigationActivity.class, store);
        // Building NavigationActivity from the intent checks that it starts.
        Robolectric.buildActivity(NavigationActivity.class, store).setup();
    }

    @Test
    public void backPressOffersAPromotionThenCloses() {
        MainActivity home = open(null).get();
        // The first back press opens the locker promotion and keeps the home screen open; the
        // second press closes it.
        back(home);
        assertOpens(LockerAdActivity.class, next());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());

        // With the locker already on, the first back press promotes the other locker app instead.
        LockConfig.setLockerEnabled(true);
        home = open(null).get();
        back(home);
        assertOpens(HilockerAdActivity.class, next());

        // Nothing to promote and no Native_back ad: the first press shows nothing.
        install("com.hilocker", 1);
        home = open(null).get();
        back(home);
        assertNull(next());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void smartCrossOpenReachesTheOpenHomeScreen() {
        ActivityController<MainActivity> home = open(null);
        // A push launch marked SmartCross with an empty JSON payload.
        Intent push = new Intent().putExtra("openType", "SmartCross").putExtra("data", "{}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // The forwarded intent goes to the already open home screen as a new intent, not to a new
        // instance.
        home.newIntent(shadowOf(splash).getNextStartedActivity());
        boolean shown = false;
        // The open counts as reached when any SmartCross log line starts with "show in " followed
        // by the home screen's class name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartCross")) {
            shown |= item.msg.startsWith("show in " + MainActivity.class.getName());
        }
        assertTrue(shown);
    }
}
