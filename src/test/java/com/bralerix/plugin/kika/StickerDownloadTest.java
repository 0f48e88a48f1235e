/*
 * Exercises sticker downloads end to end under Robolectric, from the Stickers tab and the sticker
 * detail screen through DownloadManager. The downloads run against the catalog stub and a local
 * FileServer that can hold back each body's last byte. Outcomes are read from the saved-sticker
 * list, the DownloadSQLHelper and SingleDownloadSQLHelper records, the files on disk, and the
 * screen's buttons and progress texts. A catalog starts before every test and is stopped after it,
 * together with the FileServer when a test made one. stopped() seeds records and partial files by
 * hand, and a test then runs the application's start-up to resume from them.
 */
package com.bralerix.plugin.kika;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.plugin.Catalog;
import com.bralerix.plugin.kika.download.DownloadInfo;
import com.bralerix.plugin.kika.download.DownloadManager;
import com.bralerix.plugin.kika.download.DownloadSQLHelper;
import com.bralerix.plugin.kika.download.Downloader;
import com.bralerix.plugin.kika.download.SingleDownloadInfo;
import com.bralerix.plugin.kika.download.SingleDownloadSQLHelper;
import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.kika.sticker.StickerManager;
import com.bralerix.plugin.kika.ui.StickerOnlineDetailActivity;
import com.bralerix.plugin.kika.ui.adapter.StickersOnlineAdapter;
import com.bralerix.plugin.kika.ui.adapter.holder.StickerOnlineViewHolder;
import com.bralerix.plugin.kika.utils.FileUtils;
import com.bralerix.plugin.kika.utils.MD5;
import com.ikeyboard.theme.PandaandBear.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import catalogstub.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sticker downloads from the Stickers tab and the sticker detail, through DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {
    /**
     * Resolved against the working directory the tests run in; the zip and PNGs served are read
     * from here.
     */
    private static final String STICKERS = "stubs/catalog/data/files/stickers/";
    private final Application app = RuntimeEnvironment.getApplication();
    private CatalogServer catalog;
    private FileServer files;

    @Before
    public void startCatalog() throws Exception {
        catalog = Catalog.start();
    }

    @After
    public void stopServers() {
        catalog.stop();
        if (files != null) {
            // stop(0) closes the server at once instead of waiting for exchanges still held on a
            // latch.
            files.server.stop(0);
        }
    }

    @Test
    public void stickersFromTheTabAreStoredSavedShownDownloadedAndThenLeftOut() throws Exception {
        // Row 0 of the tab is the slider, so the first sticker sits at position 1.
        StickerOnlineViewHolder row = row(stickersTab(), 1);
        assertEquals("Panda Pack", row.textTitle.getText().toString());
        row.buttonAction.performClick();
        // The download runs off the main thread; waitFor polls until the sticker lands in the
        // saved list.
        Catalog.waitFor(() -> !saved().isEmpty());
        assertEquals(R.drawable.sticker_downloadfinish, shadowOf(row.buttonAction.getDrawable()).getCreatedFromResId());
        Sticker panda = saved().get(0);
        // A finished download leaves no DownloadInfo behind, and after unpacking into three files
        // neither the zip nor its .temp file remains.
        assertTrue(panda.hasDownload && DownloadSQLHelper.getInstance().getDownloadInfos().isEmpty());
        assertEquals(3, new File(panda.localPath).list().length);
        String zip = FileUtils.getStickerDownloadCacheFilePath(app, panda.zipPackage);
        assertFalse(new File(zip).exists() || new File(zip + ".temp").exists());
        // A fresh tab leaves the saved Panda Pack out, so three rows remain and position 1 is now
        // Bear Faces.
        RecyclerView again = stickersTab();
        assertEquals(3, again.getAdapter().getItemCount());
        StickerOnlineViewHolder faces = row(again, 1);
        assertEquals("Bear Faces", faces.textTitle.getText().toString());
        faces.buttonAction.performClick();
        Catalog.waitFor(() -> saved().size() == 2);
        assertEquals(3, new File(saved().get(1).localPath).list().length);
        faces.cardView.performClick();
        Activity detail = detail(shadowOf(app).getNextStartedActivity());
        // Opened from a downloaded row, the detail shows the downloaded state instead of the
        // download button.
        assertTrue(detail.findViewById(R.id.btn_downloaded).isShown());
    }

    @Test
    public void imageAndZipStickersFromTheDetailShowProgressAndEndOnlyWhenComplete() throws Exception {
        // One latch holds both the zip's last byte and the third image, so both downloads stay
        // part-way until it is released.
        CountDownLatch release = new CountDownLatch(1);
        Sticker[] stickers = serveStickers(release);
        String zip = stickers[0].zipPackage;
        Activity zipDetail = detail(new Intent().putExtra("sticker_data", stickers[0]));
        Activity imagesDetail = detail(new Intent().putExtra("sticker_data", stickers[1]));
        zipDetail.findViewById(R.id.btn_download).performClick();
        imagesDetail.findViewById(R.id.btn_download).performClick();
        // all but the zip's last byte and the last image are in: both still run, with progress shown
        Catalog.waitFor(() -> record(zip) != null && record(zip).getCompleteSize() == files.bodies.get("/pack.zip").length - 1
                && percent(zipDetail).matches("\\d+%") && percent(imagesDetail).equals("66%"));
        // The images detail reads 66% because 2 of 3 images are in (66.6 rounded down); status 2
        // is the running state that stopped(false) also writes.
        assertEquals(2, record(zip).getDownloadStatus());
        assertEquals(2, record("faces").getDownloadStatus());
        assertTrue(((ProgressBar) zipDetail.findViewById(R.id.download_progress)).getProgress() > 0);
        // Releasing lets the last zip byte and the third image through; only then are both
        // stickers saved and marked downloaded.
        release.countDown();
        Catalog.waitFor(() -> saved().size() == 2);
        assertTrue(zipDetail.findViewById(R.id.btn_downloaded).isShown() && imagesDetail.findViewById(R.id.btn_downloaded).isShown());
        assertEquals(3, new File(FileUtils.getStickerStoreDirPath(app, zip)).list().length);
        assertEquals(3, new File(FileUtils.getStickerStoreDirPath(app, "faces")).list().length);
    }

    @Test
    public void storeStickerOpensItsStorePage() throws Exception {
        // Row 3 is a sticker offered as its own app, marked with the Google Play icon; its button
        // opens its market page instead of downloading, so no progress bar appears.
        StickerOnlineViewHolder row = row(stickersTab(), 3);
        assertEquals(View.VISIBLE, row.imageGooglePlay.getVisibility());
        row.buttonAction.performClick();
        assertEquals("market://details?id=com.example.sticker.leaffriends",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, row.downloadProgress.getVisibility());
    }

    @Test
    public void failedDownloadShowsTheButtonAgainAndClearsItsRecords() throws Exception {
        // An address on the running catalog that has no file behind it.
        String base = "http://127.0.0.1:" + catalog.port() + "/files/stickers/";
        Sticker missing = sticker("missing", 1);
        missing.zipPackage = base + "missing.zip";
        failsAndClears(detail(new Intent().putExtra("sticker_data", missing)), missing.zipPackage);
        // An address that can't be opened, and an image sticker with an image the catalog lacks.
        missing.zipPackage = "files/stickers/missing.zip";
        failsAndClears(detail(new Intent().putExtra("sticker_data", missing)), missing.zipPackage);
        Sticker faces = sticker("faces", 2);
        // The middle preview is missing, so the whole image sticker fails even though its other
        // two images exist.
        faces.previews = Arrays.asList(base + "bear_faces/1.png", base + "missing.png", base + "bear_faces/2.png");
        failsAndClears(detail(new Intent().putExtra("sticker_data", faces)), "faces");

        // Opened by key alone, the detail loads panda_pack from the catalog before its download
        // button appears.
        Activity panda = detail(new Intent().putExtra("key_item", "panda_pack"));
        Catalog.waitFor(() -> panda.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE);
        // With the catalog stopped the download fails; the record key checked is the relative path
        // with panda_pack in place of missing.
        catalog.stop();
        failsAndClears(panda, missing.zipPackage.replace("missing", "panda_pack"));
        // A fresh catalog lets the same screen download successfully after the failure.
        catalog = Catalog.start();
        panda.findViewById(R.id.btn_download).performClick();
        Catalog.waitFor(() -> panda.findViewById(R.id.btn_downloaded).getVisibility() == View.VISIBLE);
        assertEquals(1, saved().size());
    }

    @Test
    public void restartDownloadFinishesStoppedStickersFromWhereTheyStopped() throws Exception {
        Sticker[] stickers = stopped(false);
        // Calling onCreate again runs the application's start-up, which picks up the stored
        // downloads.
        app.onCreate();
        Catalog.waitFor(() -> saved().size() == 2);
        // The zip resumes with a Range from byte 100000, the count already in its temp file, to
        // the body's last index.
        assertEquals("bytes=100000-" + (files.bodies.get("/pack.zip").length - 1), files.asked.get("/pack.zip"));
        assertEquals(3, new File(stickers[0].localPath).list().length);
        // Image 1 is already in the save folder, so it is not requested again.
        assertFalse(files.asked.containsKey("/1.png"));
        assertEquals(3, new File(stickers[1].localPath).list().length);
    }

    @Test
    public void restartDownloadPutsInPlaceWhatWasAllFetchedWithoutFetchingAgain() throws Exception {
        Sticker[] stickers = stopped(true);
        app.onCreate();
        Catalog.waitFor(() -> saved().size() == 2);
        // With everything on disk and marked finished, nothing is requested; the files are only
        // put in place.
        assertTrue(files.asked.isEmpty());
        assertEquals(3, new File(stickers[0].localPath).list().length);
        assertEquals(3, new File(stickers[1].localPath).list().length);
    }

    /**
     * The zip and the image sticker as a process that stopped left them: with 100000 bytes and one
     * image in and both running, or everything in and both finished.
     */
    private Sticker[] stopped(boolean finished) throws Exception {
        // No latch, so every body is served in one go.
        Sticker[] stickers = serveStickers(null);
        byte[] body = files.bodies.get("/pack.zip");
        // A stopped run keeps 100000 zip bytes, one image and status 2; a finished one keeps every
        // byte, all 3 images and status 5.
        int bytes = finished ? body.length : 100000, images = finished ? 3 : 1, status = finished ? 5 : 2;
        DownloadInfo zip = Sticker.newDownloader(app, stickers[0]).getLoadInfo();
        zip.setDownloadObj(stickers[0]);
        zip.setFileSize(body.length);
        // The DownloadInfo and the single segment record for the zip's URL, pointing at its temp
        // path, are what start-up reads to resume.
        DownloadSQLHelper.getInstance().saveInfo(zip);
        SingleDownloadSQLHelper.getInstance().saveInfos(Arrays.asList(new SingleDownloadInfo(0, 0,
                body.length - 1, bytes, zip.getUrlStr(), status, zip.getTempPath())));
        new File(zip.getTempPath()).getParentFile().mkdirs();
        // The temp file holds exactly the first bytes that the record counts as done.
        Files.write(Paths.get(zip.getTempPath()), Arrays.copyOf(body, bytes));
        DownloadInfo faces = Sticker.newDownloader(app, stickers[1]).getLoadInfo();
        faces.setDownloadObj(stickers[1]);
        DownloadSQLHelper.getInstance().saveInfo(faces);
        // The image sticker's segment record is keyed by its sticker key, the same key
        // record("faces") looks up.
        SingleDownloadSQLHelper.getInstance().saveInfos(Arrays.asList(new SingleDownloadInfo(1, 0, 2, images,
                "faces", status, faces.getTempPath())));
        new File(faces.getSavePath()).mkdirs();
        for (int i = 1; i <= images; i++) {
            // Images are stored under the MD5 of their URL followed by their index and .png, names
            // that let the restart treat them as already fetched.
            Files.write(new File(faces.getSavePath(), MD5.getMD5(files.url("/" + i + ".png")) + i + ".png").toPath(),
                    files.bodies.get("/" + i + ".png"));
        }
        return stickers;
    }

    @Test
    public void threeRunAtOnceAndTheRestWaitInPriorityOrder() throws Exception {
        // Five held downloads of three bytes each; only #4 has priority 5, the rest have 1.
        files = new FileServer();
        CountDownLatch[] release = new CountDownLatch[5];
        for (int i = 0; i < 5; i++) {
            release[i] = new CountDownLatch(1);
            files.put("/" + i, new byte[]{1, 2, 3}, release[i]);
            Downloader download = DownloadManager.getInstance().fetchDownloader(files.url("/" + i),
                    new File(app.getCacheDir(), "d" + i).getPath());
            download.setPriority(i == 4 ? 5 : 1);
            DownloadManager.getInstance().start(download);
        }
        // At most three run at once: /0 to /2 are requested while /3 and /4 wait.
        Catalog.waitFor(() -> files.asked.keySet().containsAll(Arrays.asList("/0", "/1", "/2")));
        assertFalse(files.asked.containsKey("/3") || files.asked.containsKey("/4"));
        // Freeing one slot starts /4 ahead of /3 because of its higher priority.
        release[0].countDown();
        Catalog.waitFor(() -> files.asked.containsKey("/4"));
        assertFalse(files.asked.containsKey("/3"));
        // The next free slot goes to /3.
        release[1].countDown();
        Catalog.waitFor(() -> files.asked.containsKey("/3"));
        release[2].countDown();
        release[3].countDown();
        release[4].countDown();
        // Every download ends with its file at the path it was given.
        Catalog.waitFor(() -> Arrays.stream(new int[]{0, 1, 2, 3, 4}).allMatch(i -> new File(app.getCacheDir(), "d" + i).exists()));
    }

    /** A zip and an image sticker on a FileServer; the latch holds the zip's last byte and last image. */
    private Sticker[] serveStickers(CountDownLatch hold) throws Exception {
        files = new FileServer();
        // With a latch, pack.zip and 3.png hold back their last byte, while 1.png and 2.png are
        // always served whole at once.
        files.put("/pack.zip", Files.readAllBytes(Paths.get(STICKERS + "panda_pack.zip")), hold);
        byte[] png = Files.readAllBytes(Paths.get(STICKERS + "bear_faces/1.png"));
        files.put("/1.png", png, null);
        files.put("/2.png", png, null);
        files.put("/3.png", png, hold);
        // pack, with channel 1, is fetched through its zip; faces, with channel 2, through its
        // three previews.
        Sticker pack = sticker("pack", 1);
        pack.zipPackage = files.url("/pack.zip");
        Sticker faces = sticker("faces", 2);
        faces.previews = Arrays.asList(files.url("/1.png"), files.url("/2.png"), files.url("/3.png"));
        return new Sticker[]{pack, faces};
    }

    private void failsAndClears(Activity detail, String url) throws Exception {
        View button = detail.findViewById(R.id.btn_download);
        button.performClick();
        // The button hides as soon as the download starts and comes back once it has failed.
        assertEquals(View.GONE, button.getVisibility());
        Catalog.waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.layout_download).getVisibility());
        // A failure leaves nothing behind: no saved sticker, no DownloadInfo or segment record, no
        // .temp file and no downloader registered for the URL.
        assertTrue(saved().isEmpty() && DownloadSQLHelper.getInstance().getDownloadInfos().isEmpty());
        assertNull(record(url));
        assertFalse(new File(FileUtils.getStickerDownloadCacheFilePath(app, url) + ".temp").exists());
        assertNull(DownloadManager.getInstance().getDownloader(url));
    }

    private RecyclerView stickersTab() throws Exception {
        NavigationActivity store = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ViewPager pager = (ViewPager) store.findViewById(R.id.view_pager);
        // Page 2 of the store's pager is the Stickers tab; switching without animation creates it
        // at once.
        pager.setCurrentItem(2, false);
        // Waits until the adapter holds more than the slider row, which shows the catalog's data
        // has arrived.
        Catalog.waitFor(() -> find(pager) != null && find(pager).getAdapter().getItemCount() > 1);
        RecyclerView list = find(pager);
        // An exact 1080x4000 layout gives every row a view holder;
        // findViewHolderForAdapterPosition returns null for rows that were not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Depth-first search for the first RecyclerView backed by StickersOnlineAdapter; views that
     * are not groups end the loop at once.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof StickersOnlineAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static StickerOnlineViewHolder row(RecyclerView list, int position) {
        return (StickerOnlineViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private Activity detail(Intent intent) {
        return Robolectric.buildActivity(StickerOnlineDetailActivity.class,
                intent.setClass(app, StickerOnlineDetailActivity.class)).setup().get();
    }

    private static String percent(Activity detail) {
        return ((TextView) detail.findViewById(R.id.text_download_percent)).getText().toString();
    }

    private static Sticker sticker(String key, int channel) {
        Sticker sticker = new Sticker();
        sticker.stickerKey = sticker.name = key;
        sticker.channelType = channel;
        return sticker;
    }

    private static List<Sticker> saved() {
        return StickerManager.getInstance().loadLocalStickerFromSharedPreferences();
    }

    private static SingleDownloadInfo record(String url) {
        // Only the first segment record for the key is checked; null when there is none.
        List<SingleDownloadInfo> records = SingleDownloadSQLHelper.getInstance().getInfos(url);
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * Serves bytes on 127.0.0.1 from a Range's start and keeps each path's last Range ("" for none);
     * a path's latch holds back its last byte until released.
     */
    static class FileServer {
        /**
         * Port 0 lets the system pick a free port, which url() reads back.
         */
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
        final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
        final Map<String, String> asked = new ConcurrentHashMap<>();

        FileServer() throws Exception {
            // Daemon threads keep an exchange stuck on a latch from holding the JVM open.
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                // A request without Range is stored as "", so containsKey tells whether a path was
                // requested at all.
                asked.put(path, range == null ? "" : range);
                byte[] body = bodies.get(path);
                // Only the start of the Range is used: "bytes=100000-" yields 100000, and the 206
                // response carries the remaining length minus 100000 bytes.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                try (OutputStream os = exchange.getResponseBody()) {
                    // All but the last byte are sent and flushed, so the client sees progress
                    // while the latch holds the final byte for up to 10 seconds.
                    os.write(body, from, body.length - from - 1);
                    os.flush();
                    held.get(path).await(10, TimeUnit.SECONDS);
                    os.write(body, body.length - 1, 1);
                } catch (Exception e) {
                    // the client went away
                }
            });
            server.start();
        }

        void put(String path, byte[] body, CountDownLatch hold) {
            bodies.put(path, body);
            // A zero-count latch makes await return at once, so paths without a hold are served
            // whole.
            held.put(path, hold == null ? new CountDownLatch(0) : hold);
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }
    }
}
