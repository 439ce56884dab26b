/*
 * Robolectric tests, with native graphics and a local artwork server started before each test, of
 * the lists main_overview fills. They cover the real-time ranking shown at start and its
 * thumbnails, and the popular, featured, most-downloaded and palette rankings reached through
 * buttons, the menu, pull-to-refresh and colour swatches. They also cover paging with load more,
 * the toast when nothing comes back, and the view and promotion counts sent to the server. Tests
 * make the server unreachable by clearing the http.proxyHost system property and reach it again by
 * setting it to 127.0.0.1.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvoria.beautiful_art.host.ArtworkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cynoren.util.AppUtils;
import app.cynoren.util.ColorPalette;
import app.network.ArtworkWebApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkListsTest {
    private ArtworkServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        server = ArtworkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits, ten seconds at most, until exactly expected ids are shown, then returns them; after a
     * timeout the list may have another length, and a null artworkIds makes Arrays.asList throw.
     */
    private static List<String> shown(main_overview main, int expected) {
        AppRun.until(() -> main.artworkIds != null && main.artworkIds.length == expected);
        return Arrays.asList(main.artworkIds);
    }

    @Test
    public void startShowsTheRealTimeListWithItsThumbnails() {
        main_overview main = AppRun.startMain();

        assertEquals(Arrays.asList("the_starry_night", "sunflowers", "the_bedroom", "water_lilies"),
                shown(main, 14).subList(0, 4));
        // The view_of_delft thumbnail file and a second grid child show that downloads and layout
        // have gone far enough; each listed id must then have its ldpi file.
        AppRun.until(() -> new File(AppUtils.ldpiDir, "view_of_delft.jpg").exists()
                && main.artworkGrid.getChildAt(1) != null);
        for (String id : main.artworkIds) {
            assertTrue(id, new File(AppUtils.ldpiDir, id + ".jpg").isFile());
        }
        // Half a second more lets grid item 1 get its bitmap, whose centre pixel must match the
        // colour within assertColor's margin of under 8 per channel.
        AppRun.run(500);
        View item = main.artworkGrid.getChildAt(1);
        Bitmap thumbnail = ((BitmapDrawable) ((OptimizedImageView) item.findViewById(R.id.imgItem)).getDrawable()).getBitmap();
        AppRun.assertColor(0xE8B923, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
    }

    @Test
    public void aThumbnailDownloadCutOffMidwayLeavesNoPartialFile() throws Exception {
        main_overview main = AppRun.startMain();
        shown(main, 14);
        File onItsThread = new File(AppUtils.ldpiDir, "cut_off_thread.jpg");
        File inTheTask = new File(AppUtils.ldpiDir, "cut_off_task.jpg");
        List<String> asked = new CopyOnWriteArrayList<>();
        // A loopback socket on a free port answers each request with a chunked header announcing
        // 400 hex, that is 1024 bytes, then sends only 100 bytes and closes, so every download
        // ends midway.
        try (ServerSocket cutOff = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket s = cutOff.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        String request = in.readLine();
                        while (!in.readLine().isEmpty()) {
                        }
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + "400\r\n" + "x".repeat(100)).getBytes(StandardCharsets.ISO_8859_1));
                        asked.add(request);
                    } catch (IOException e) {
                        // Accept fails once the try-with-resources closes the server socket, which
                        // ends this thread.
                        return;
                    }
                }
            }).start();
            // Pointing the proxy port at this socket sends the following requests to it instead of
            // to the artwork server.
            System.setProperty("http.proxyPort", String.valueOf(cutOff.getLocalPort()));

            // Two download paths are cut off, and neither may leave a file. main_overview's own
            // runs in the background, so the wait lasts until its request arrived and no download
            // is active. ArtworkWebApi.downloadToFile still returns true.
            main.downloadImageToFile(onItsThread, ArtworkWebApi.buildLdpiUrl("cut_off_thread"));
            assertTrue(ArtworkWebApi.downloadToFile(inTheTask, ArtworkWebApi.buildLdpiUrl("cut_off_task")));
            AppRun.until(() -> asked.toString().contains("cut_off_thread") && main_overview.getActiveDownloads() == 0);
        }
        assertFalse(inTheTask.exists());
        assertFalse(onItsThread.exists());
    }

    @Test
    public void menuRowsButtonsAndActionBarItemsShowTheServersRankings() {
        main_overview main = AppRun.startMain();
        shown(main, 14);

        // Waiting on the first id keeps the test from reading the previous ranking, which also has
        // 14 ids.
        main.hidePanelButton.performClick();
        main.statsPopularRow.performClick();
        AppRun.until(() -> "mona_lisa".equals(main.artworkIds[0]));
        assertEquals(Arrays.asList("mona_lisa", "the_starry_night", "girl_with_a_pearl_earring", "sunflowers"),
                shown(main, 14).subList(0, 4));

        main.statsFeaturedButton.performClick();
        AppRun.until(() -> "girl_with_a_pearl_earring".equals(main.artworkIds[1]));
        assertEquals(Arrays.asList("mona_lisa", "girl_with_a_pearl_earring", "the_starry_night", "sunflowers"),
                shown(main, 14).subList(0, 4));

        // The menu item returns to the real-time ranking and stores realtime under
        // feature_refresh.
        shadowOf(main).clickMenuItem(R.id.featRealTime);
        AppRun.until(() -> "the_starry_night".equals(main.artworkIds[0]));
        assertEquals("realtime", main_overview.preferences.getString("feature_refresh", ""));
    }

    @Test
    public void loadMoreAppendsTheNextOfTheRanking() {
        // A stored customNbPaintingsStats of 5 makes the first page five ids; load more must keep
        // them and append the rest, with woman_with_a_parasol sixth, up to 14.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("customNbPaintingsStats", "5").commit();
        main_overview main = AppRun.startMain();
        List<String> first = shown(main, 5);

        main.loadMoreButton.performClick();
        List<String> all = shown(main, 14);
        assertEquals(first, all.subList(0, 5));
        assertEquals("woman_with_a_parasol", all.get(5));
    }

    @Test
    public void loadMoreWithNothingShownSaysNothingToShowOfflineAndShowsTheRankingOnline() {
        System.clearProperty("http.proxyHost"); // the server cannot be reached
        main_overview main = AppRun.startMain();
        String nothing = main.getString(R.string.nothing_to_show);
        AppRun.until(() -> nothing.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.artworkIds);
        int toasts = ShadowToast.shownToastCount();

        // Offline, load more repeats the nothing-to-show toast and leaves artworkIds null; once
        // the proxy host is back, it fetches the ranking from its start.
        main.loadMoreButton.performClick();
        AppRun.until(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertEquals(nothing, ShadowToast.getTextOfLatestToast());

        System.setProperty("http.proxyHost", "127.0.0.1");
        main.loadMoreButton.performClick();
        AppRun.until(() -> main.artworkIds != null);
        assertEquals("the_starry_night", main.artworkIds[0]);
    }

    @Test
    public void pullingTheGridRefreshesItsFeatureSuchAsTheMostDownloaded() {
        main_overview main = AppRun.startMain();
        shown(main, 14);
        // Stored before the gesture, so the pull refreshes the most-downloaded ranking.
        main_overview.preferences.edit().putString("feature_refresh", "most_downloaded").commit();

        View grid = main.pullToRefreshGrid;
        long t = SystemClock.uptimeMillis();
        // Simulates a pull: a press at y 50, moves in steps of 20 down to 400, then a release, all
        // within 500 ms of uptime.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));

        AppRun.until(() -> "mona_lisa".equals(main.artworkIds[0]));
        assertEquals(Arrays.asList("mona_lisa", "girl_with_a_pearl_earring", "the_starry_night", "sunflowers"),
                shown(main, 14).subList(0, 4));
    }

    @Test
    public void aPaletteColourRanksTheGridByTheServersPaletteAnswer() {
        main_overview main = AppRun.startMain();
        shown(main, 14);
        ViewGroup palette = main.findViewById(R.id.layoutColorPaletteSearchGallery);

        // The swatch is looked up by the index of rgb 255, 215, 0 in ColorPalette.colors, so the
        // swatches must follow that order.
        palette.getChildAt(ColorPalette.colors.indexOf(Color.rgb(255, 215, 0))).performClick();
        AppRun.until(() -> "sunflowers".equals(main.artworkIds[0]));
        assertEquals(Arrays.asList("sunflowers", "the_milkmaid", "impression_sunrise"), shown(main, 14).subList(0, 3));
    }

    @Test
    public void nothingReturnedShowsTheToast() {
        main_overview main = AppRun.startMain();
        shown(main, 14);
        // Cutting the server off after the list loaded, the failed request toasts nothing to show
        // and keeps the old ids.
        System.clearProperty("http.proxyHost"); // the server cannot be reached

        main.statsPopularButton.performClick();
        AppRun.until(() -> main.getString(R.string.nothing_to_show).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.nothing_to_show), ShadowToast.getTextOfLatestToast());
        assertEquals("the_starry_night", main.artworkIds[0]);
    }

    @Test
    public void viewsAndPromotionsSentReachTheServerAndItsRankingsFollow() {
        main_overview main = AppRun.startMain();
        shown(main, 14);

        main.recordView("view_of_delft");
        // One recorded view must bring the server's top realtime entry to view_of_delft#26;
        // reloading real-time then puts it first.
        AppRun.until(() -> main.fetchArtworkStats("realtime", 1).contains("view_of_delft#26"));
        main.showRealTimeArtworks();
        AppRun.until(() -> "view_of_delft".equals(main.artworkIds[0]));
        assertEquals("view_of_delft", main.artworkIds[0]);

        // Thirteen promotions are followed by two sendStats calls. Only the first is sent, so
        // the_milkmaid reaches 36, and the extra half second shows the ranking stays as asserted.
        for (int i = 0; i < 13; i++) {
            main.recordPromotion("the_milkmaid");
        }
        AppUtils.sendStats("the_milkmaid");
        AppUtils.sendStats("the_milkmaid"); // within 180 s of the first: not sent
        AppRun.until(() -> main.fetchArtworkStats("promoted_by_user", 3).contains("the_milkmaid#36"));
        AppRun.run(500);
        assertEquals(Arrays.asList("mona_lisa#40", "the_milkmaid#36", "girl_with_a_pearl_earring#35"),
                main.fetchArtworkStats("promoted_by_user", 3));
    }

    @Test
    public void webApiParsesPaletteAnswersAndRefusesErrorsAndMissingImages() throws Exception {
        AppRun.startMain();

        // Palette answers parse into id#score strings; with no colour the call returns null.
        assertEquals(Arrays.asList("sunflowers#52", "the_milkmaid#97"),
                ArtworkWebApi.loadStatistics("palette", 2, "palette", new int[] {255, 215, 0}));
        assertNull(ArtworkWebApi.loadStatistics("palette", 2, "palette", null));

        File missing = new File(AppUtils.mdpiDir, "unknown.jpg");
        // A request for an image the server lacks still returns true but leaves no file.
        assertTrue(ArtworkWebApi.downloadToFile(missing, ArtworkWebApi.buildArtworkUrl("mdpi", "nobody", "unknown")));
        assertFalse(missing.exists());
    }
}
