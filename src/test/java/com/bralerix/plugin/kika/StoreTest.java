/*
 * Checks the store screens under Robolectric against the catalog stub. It covers the five tabs of
 * NavigationActivity, the screens their rows open, theme detail and designer pages, and two rules
 * tested directly: DataUtils' home layout flattening and how RequestManager.Callback sorts
 * answers. Tests that need data start a catalog, which the teardown stops; tests without one see
 * the offline state. The helpers lay lists out at full size so every row has a view holder. They
 * compare screens by the visible texts they show, joined by spaces in view order.
 */
package com.bralerix.plugin.kika;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.Catalog;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.*;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.sticker.StickerManager;
import com.bralerix.plugin.kika.ui.*;
import com.bralerix.plugin.kika.ui.adapter.holder.StickerSliderViewHolder;
import com.bralerix.plugin.kika.utils.DataUtils;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;
import com.google.gson.JsonSyntaxException;
import com.ikeyboard.theme.PandaandBear.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.*;

import catalogstub.CatalogServer;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The store: its tabs, the screens its rows open, theme detail, designer pages; their rules. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Holds the catalog data written by the empty-list test; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private CatalogServer catalog;

    @After
    public void stopCatalog() {
        // Null when a test ran without a catalog.
        if (catalog != null) catalog.stop();
    }

    private static void idle() {
        // Runs pending main-looper work, such as what click handlers post, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The store from the home screen's "more", with all five tabs live. */
    private static NavigationActivity store() {
        NavigationActivity store = open(NavigationActivity.class, null);
        ((ViewPager) store.findViewById(R.id.view_pager)).setOffscreenPageLimit(4);
        idle();
        return store;
    }

    private static UltimateRecyclerView tab(NavigationActivity store, int tab) {
        View page = store.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView();
        return (UltimateRecyclerView) page.findViewById(tab == 0 ? R.id.home_list : R.id.recycler_view);
    }

    private static UltimateRecyclerView list(Activity screen) {
        return (UltimateRecyclerView) screen.findViewById(R.id.recycler_view);
    }

    /** Lays every row out and gives the texts each shows. */
    private static List<String> rows(RecyclerView list) {
        // A 30000-pixel exact height lays out every row, since only laid-out rows have view
        // holders.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(30000, EXACTLY));
        list.layout(0, 0, 1080, 30000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // Visible TextViews are joined depth-first, each followed by a space, and a hidden view
        // drops its whole subtree; a "Cute themes" title and a "More" action give "Cute themes
        // More " before trim.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static Intent click(Activity screen, RecyclerView list, int row, int viewId) {
        rows(list);
        // performClick returns true only when a listener handled the click, so a view with none
        // fails here.
        assertTrue(list.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick());
        idle();
        // Null when the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent opened(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void filled(UltimateRecyclerView list, int rows) throws Exception {
        // A lower bound, since some lists carry extra rows such as sliders or headers.
        Catalog.waitFor(() -> list.getAdapter().getItemCount() >= rows);
    }

    private DesignerActivity designerPage(String key) {
        // Only the key is set; the page loads the rest from the catalog.
        Designer designer = new Designer();
        designer.key = key;
        return open(DesignerActivity.class, DesignerActivity.newIntent(app, designer));
    }

    @Test
    public void tabsShowTheCatalogLeavingOutWhatTheDeviceHas() throws Exception {
        catalog = Catalog.start();
        // A saved sticker and two installed packages the catalog also lists, which the tabs must
        // leave out.
        Sticker saved = new Sticker();
        saved.stickerKey = "panda_pack";
        StickerManager.getInstance().saveLocalStickerToSharedPreferences(saved);
        for (String pkg : new String[]{"com.example.emoji.panda", "com.example.sound.rain"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        NavigationActivity store = store();
        String[] titles = {"Cute themes More", "Popular themes More"};
        for (int t = 0; t < 2; t++) {
            UltimateRecyclerView list = tab(store, t);
            filled(list, 1);
            List<String> rows = rows(list.getRecyclerView());
            TreeSet<Integer> types = new TreeSet<>();
            for (int i = 0; i < rows.size(); i++) types.add(list.getAdapter().getItemViewType(i));
            // Each theme tab shows every row type from 1 to 7, plus 10.
            assertEquals("[1, 2, 3, 4, 5, 6, 7, 10]", types.toString());
            assertTrue(rows.contains(titles[t]));
        }
        RecyclerView stickers = tab(store, 2).getRecyclerView();
        // The stickers tab holds the slider row (no texts, two pages) and the two stickers not
        // saved.
        Catalog.waitFor(() -> rows(stickers).size() == 3 && ((StickerSliderViewHolder) stickers
                .findViewHolderForAdapterPosition(0)).sliderLayout.getPagerIndicator().getChildCount() == 2);
        assertEquals(Arrays.asList("", "Bear Faces", "Leaf Friends"), rows(stickers));
        filled(tab(store, 3), 1);
        filled(tab(store, 4), 1);
        // Only the emoji and sound apps that are not installed remain.
        assertEquals(Collections.singletonList("Forest Emoji"), rows(tab(store, 3).getRecyclerView()));
        assertEquals(Collections.singletonList("Bamboo Taps"), rows(tab(store, 4).getRecyclerView()));
    }

    @Test
    public void withoutTheCatalogEachTabOffersRetryThatFillsItLater() throws Exception {
        NavigationActivity store = store();
        // An empty view shows its message and the retry button's label, joined by one space.
        String offline = app.getString(R.string.connection_error_network) + " " + app.getString(R.string.retry);
        for (int t = 0; t < 5; t++) {
            View empty = tab(store, t).getEmptyView();
            Catalog.waitFor(() -> texts(empty).trim().equals(offline));
        }
        catalog = Catalog.start();
        for (int t = 0; t < 5; t++) {
            UltimateRecyclerView list = tab(store, t);
            list.getEmptyView().findViewById(R.id.empty_btn_empty).performClick();
            // The stickers tab needs its slider plus at least one sticker before it counts as
            // filled.
            filled(list, t == 2 ? 2 : 1);
            Catalog.waitFor(() -> list.getEmptyView().getVisibility() == View.GONE);
        }
    }

    @Test
    public void emptyListsFromTheCatalogShowEmptyData() throws Exception {
        File data = folder.newFolder();
        assertTrue(new File(data, "pages").mkdir());
        // Each entry names a file and the JSON key its list sits under; every list is written
        // empty.
        for (String list : new String[]{"pages/home layout_list", "pages/themes layout_list", "stickers stickerList",
                "emojis emoji_list", "sounds sound_list", "pages/designers layout_list", "themes theme_list"}) {
            String[] file = list.split(" ");
            Files.write(new File(data, file[0] + ".json").toPath(), ("{\"" + file[1] + "\": []}").getBytes("UTF-8"));
        }
        // The one category and the one designer exist but have no themes.
        Files.write(new File(data, "categories.json").toPath(),
                "{\"category_list\": [{\"key\": \"cute\", \"themes\": []}]}".getBytes("UTF-8"));
        Files.write(new File(data, "designers.json").toPath(),
                "{\"design_list\": [{\"key\": \"pine_studio\"}]}".getBytes("UTF-8"));
        // The property points the catalog stub at this folder while it starts and is cleared
        // afterwards, so later tests get the default data.
        System.setProperty("catalog.data", data.getPath());
        try {
            catalog = Catalog.start();
        } finally {
            System.clearProperty("catalog.data");
        }
        NavigationActivity store = store();
        // Tabs offer retry even on empty data; the other screens show the message alone.
        String empty = app.getString(R.string.empty_data) + " " + app.getString(R.string.retry);
        for (int t = 0; t < 5; t++) {
            View view = tab(store, t).getEmptyView();
            Catalog.waitFor(() -> texts(view).trim().equals(empty));
        }
        for (Activity screen : new Activity[]{designerPage("pine_studio"), open(DesignersActivity.class, null),
                open(CategoryThemesActivity.class, CategoryThemesActivity.newIntent(app, "cute", "Cute"))}) {
            View view = list(screen).getEmptyView();
            Catalog.waitFor(() -> texts(view).trim().equals(app.getString(R.string.empty_data)));
        }
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        catalog = Catalog.start();
        NavigationActivity store = store();
        RecyclerView home = tab(store, 0).getRecyclerView(), stickers = tab(store, 2).getRecyclerView();
        filled(tab(store, 0), 1);
        filled(tab(store, 2), 4);
        List<String> rows = rows(home);
        int banner = rows.indexOf("Bear Faces") + 1; // the two banner rows follow the linear ones
        Intent more = opened(click(store, home, rows.indexOf("Cute themes More"), R.id.text_action_more),
                CategoryThemesActivity.class);
        assertEquals("cute", more.getStringExtra("key_category_key"));
        // The first banner opens a category, the second a web page.
        assertEquals("nature", opened(click(store, home, banner, R.id.image_view), CategoryThemesActivity.class)
                .getStringExtra("key_category_key"));
        Intent web = click(store, home, banner + 1, R.id.image_view);
        assertEquals(Intent.ACTION_VIEW + " http://panda-studio.example/", web.getAction() + " " + web.getData());
        Intent theme = opened(click(store, home, rows.indexOf("Panda Bamboo"), R.id.item), ThemeDetailActivity.class);
        assertEquals("panda_bamboo", ((Item) theme.getParcelableExtra("key_item")).key);
        assertEquals("panda_pack", opened(click(store, home, rows.indexOf("Panda Pack"), R.id.card_view),
                StickerOnlineDetailActivity.class).getStringExtra("key_item"));
        Intent row = opened(click(store, stickers, rows(stickers).indexOf("Bear Faces"), R.id.card_view),
                StickerOnlineDetailActivity.class);
        assertEquals("bear_faces", ((Sticker) row.getParcelableExtra("sticker_data")).stickerKey);

        CategoryThemesActivity category = open(CategoryThemesActivity.class, more);
        RecyclerView grid = list(category).getRecyclerView();
        filled(list(category), 2);
        assertEquals(Arrays.asList("Panda Bamboo", "Bear Honey"), rows(grid));
        // With checks off, Robolectric lets the market intent through without resolving it, so the
        // button starts it.
        Intent download = click(category, grid, 0, R.id.button_action);
        assertEquals("market://details?id=com.example.theme.pandabamboo", String.valueOf(download.getData()));
        shadowOf(app).checkActivities(true); // nothing opens it: the card's detail instead
        opened(click(category, grid, 0, R.id.button_action), ThemeDetailActivity.class);
    }

    @Test
    public void themeDetailShowsTheCatalogCopyOpensItsDesignerAndTheDownload() throws Exception {
        catalog = Catalog.start();
        Item item = new Item();
        item.key = "forest_night";
        ThemeDetailActivity detail = open(ThemeDetailActivity.class, ThemeDetailActivity.newIntent(app, item));
        View designer = detail.findViewById(R.id.layout_designer);
        ImageView preview = (ImageView) detail.findViewById(R.id.image_preview);
        // The item has no designer or download address: both come with the catalog's copy.
        Catalog.waitFor(() -> texts(designer).trim().equals("Designed by Pine Studio")
                && !(preview.getDrawable() instanceof ColorDrawable));
        // The designer row opens that designer's page with the key taken from the catalog copy.
        designer.performClick();
        Intent page = opened(shadowOf(detail).getNextStartedActivity(), DesignerActivity.class);
        assertEquals("pine_studio", ((Designer) page.getParcelableExtra("key_designer")).key);

        View download = detail.findViewById(R.id.button_download);
        // Checks on: the market intent resolves to nothing, so the screen shows an error message,
        // stays open and starts nothing.
        shadowOf(app).checkActivities(true);
        download.performClick();
        idle();
        assertTrue(texts(detail.getRootLayout()).contains(app.getString(R.string.error_start_activity_url)));
        assertFalse(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Checks off: the intent is started and the detail finishes itself.
        shadowOf(app).checkActivities(false);
        download.performClick();
        assertEquals("market://details?id=com.example.theme.forestnight",
                String.valueOf(shadowOf(detail).getNextStartedActivity().getData()));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void designerPageShowsTheDesignerAndTheirThemes() throws Exception {
        catalog = Catalog.start();
        DesignerActivity page = designerPage("panda_studio");
        ImageView avatar = (ImageView) page.findViewById(R.id.image_avatar);
        filled(list(page), 2);
        Catalog.waitFor(() -> avatar.getDrawable() != null && !texts(page.findViewById(R.id.text_title)).isEmpty());
        // The header's visible texts: name, description and site.
        assertEquals("Panda Studio Soft black-and-white themes. https://panda-studio.example/",
                texts(page.findViewById(R.id.layout_main)).trim());
        assertEquals(Arrays.asList("Panda Bamboo", "Bear Honey"), rows(list(page).getRecyclerView()));
    }

    @Test
    public void designerPageOffersRetryWithoutTheCatalog() throws Exception {
        DesignerActivity page = designerPage("pine_studio");
        View retry = list(page).getEmptyView().findViewById(R.id.empty_btn_empty);
        // The empty view's retry button shows once the request has failed.
        Catalog.waitFor(retry::isShown);
        catalog = Catalog.start();
        retry.performClick();
        filled(list(page), 1);
    }

    @Test
    public void designersPageShowsEachDesignerWithTheirThemes() throws Exception {
        catalog = Catalog.start();
        DesignersActivity designers = open(DesignersActivity.class, null);
        filled(list(designers), 1);
        // Each designer is followed by a row listing that designer's themes.
        assertEquals(Arrays.asList("Panda Studio", "Panda Bamboo Bear Honey", "Pine Studio", "Forest Night"),
                rows(list(designers).getRecyclerView()));
    }

    private static LayoutItem layout(int type, String title, String... names) {
        LayoutItem layout = new LayoutItem();
        layout.type = type;
        layout.title = title;
        // Key and category URL come from the type, so k10 marks the Pairs layout in the result.
        layout.key = "k" + type;
        layout.url = "app://catalog/categories/k" + type;
        layout.items = new ArrayList<>();
        for (String name : names) {
            Item item = new Item();
            item.name = name;
            layout.items.add(item);
        }
        return layout;
    }

    @Test
    public void formatHomeLayoutDataRules() {
        // Type 1 stays one row of all its items; 3, 5 and 6 give one row per item; 4, with one
        // item, gives one row; 10 is cut into rows of two. A layout with a title gets a type-2
        // header row before it.
        List<LayoutItemEntry> rows = DataUtils.formatHomeLayoutData(Arrays.asList(
                layout(1, null, "a", "b", "c"), layout(7, "List", "a", "b"), layout(3, null, "a", "b"),
                layout(4, null, "a"), layout(5, null, "a", "b"), layout(6, null, "a", "b"),
                layout(10, "Pairs", "a", "b", "c")));
        StringBuilder shown = new StringBuilder();
        for (LayoutItemEntry row : rows) {
            shown.append(row.getType()).append(':');
            for (Item item : row.getItems()) shown.append(item.name);
            shown.append(' ');
        }
        assertEquals("1:abc 2: 7:ab 3:a 3:b 4:a 5:a 5:b 6:a 6:b 2: 10:ab 10:c ", shown.toString());
        // Index 10 is the header row before Pairs, and it carries that layout's key, title and
        // URL.
        assertEquals("k10 Pairs app://catalog/categories/k10",
                rows.get(10).getKey() + " " + rows.get(10).getTitle() + " " + rows.get(10).getUrl());
        // Null input gives an empty list.
        assertTrue(DataUtils.formatHomeLayoutData(null).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void callbackSortsAnswers() {
        final List<String> seen = new ArrayList<>();
        RequestManager.Callback<Object> callback = new RequestManager.Callback<Object>() {
            public void success(Response<Object> response, Object result) {
                seen.add("success");
            }
            public void clientError(Response<Object> response, RequestManager.Error error, String message) {
                seen.add("client " + error + " " + message);
            }
            public void serverError(Response<Object> response, String message) {
                seen.add("server " + message);
            }
            public void networkError(IOException exception) {
                seen.add("network");
            }
        };
        // The raw cast yields a real Call from the API, used only as the argument and later
        // cancelled.
        Call<Object> call = (Call) RequestManager.getInstance().api().fetchEmojis();
        ResultData<Object> refused = new ResultData<>();
        refused.errorCode = 3;
        refused.errorMsg = "bad key";
        // A success body is passed on as success; one with errorCode set becomes a client STATUS
        // error with its errorMsg.
        callback.onResponse(call, Response.<Object>success(new ResultData<>()));
        callback.onResponse(call, Response.<Object>success(refused));
        // A 404 is a client HTTP error whose message is errorMsg from the error body; a 503 with
        // an empty body is a server error with the code and Retrofit's default message.
        callback.onResponse(call, Response.error(404, ResponseBody.create(null, "{\"errorMsg\":\"not found\"}")));
        callback.onResponse(call, Response.error(503, ResponseBody.create(null, "")));
        // A connection failure is a network error; an unreadable body counts as a server error
        // with the exception's message.
        callback.onFailure(call, new ConnectException("refused"));
        callback.onFailure(call, new JsonSyntaxException("unreadable"));
        // Once the call is cancelled, neither answers nor failures reach any of the four methods.
        call.cancel();
        callback.onResponse(call, Response.<Object>success(refused));
        callback.onFailure(call, new ConnectException("refused"));
        assertEquals(Arrays.asList("success", "client STATUS bad key", "client HTTP not found",
                "server 503 Response.error()", "network", "server unreadable"), seen);
    }
}
