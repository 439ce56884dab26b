/*
 * Robolectric tests, with native graphics and a local artwork server, of how main_overview shows
 * and acts on one artwork. setUp waits for the 14-id list, so each test starts from a filled grid.
 * The tests open the BeautifulArt dialog from a grid click, a popup item or the daily-art row and
 * check its background colour and recorded view. They also drive the popup's share, wallpaper and
 * artist actions, and call shareArtworkStream through the shadow media store.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvoria.beautiful_art.host.ArtworkServer;
import com.velvoria.beautiful_art.host.WallpaperHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkViewTest {
    private ArtworkServer server;
    private main_overview main;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        server = ArtworkServer.start();
        main = AppRun.startMain();
        AppRun.until(() -> main.artworkIds != null && main.artworkIds.length == 14);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to ten seconds for the fragment tagged BeautifulArt and casts it; the result is
     * null if it never appeared.
     */
    private FullscreenDialogFragment shownDialog() {
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("BeautifulArt") != null);
        return (FullscreenDialogFragment) main.getSupportFragmentManager().findFragmentByTag("BeautifulArt");
    }

    /** Long-presses grid item position and clicks the popup's item. */
    private void popupItem(int position, int item) {
        // Calls the grid's long-click listener directly for the child at position; the popup must
        // hold six items, in the order the titles test lists them.
        main.artworkGrid.getOnItemLongClickListener().onItemLongClick(main.artworkGrid,
                main.artworkGrid.getChildAt(position), position, position);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup items = popup.getContentView().findViewById(R.id.tracks);
        assertEquals(6, items.getChildCount());
        items.getChildAt(item).performClick();
    }

    @Test
    public void gridClickShowsTheArtworkOnItsMeanColourRecordsTheViewAndCancelCloses() {
        // Clicking item 1 opens the dialog. After 200 ms it must show an image and an info
        // background matching the expected colour, and the server's realtime count for sunflowers
        // must reach 91.
        main.artworkGrid.performItemClick(main.artworkGrid.getChildAt(1), 1, 1);

        FullscreenDialogFragment dialog = shownDialog();
        AppRun.run(200);
        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(main.featuredImageView.getDrawable());
        AppRun.assertColor(0xE8B923, ((ColorDrawable) main.artworkInfoLayout.getBackground()).getColor());
        AppRun.until(() -> main.fetchArtworkStats("realtime", 1).contains("sunflowers#91"));
        assertEquals(Arrays.asList("sunflowers#91"), main.fetchArtworkStats("realtime", 1));

        // Cancel must remove the fragment within 100 ms.
        main.cancelButton.performClick();
        AppRun.run(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("BeautifulArt"));
    }

    @Test
    public void popupViewShowsTheLargeImageAndBrightensADarkBackground() {
        // Item 0, the title entry, for grid position 0 opens the dialog with the large image.
        popupItem(0, 0);

        shownDialog();
        AppRun.run(200);
        // the_starry_night is #1E3A8A, dark: each channel gains 100
        AppRun.assertColor(0x82A2EE, ((ColorDrawable) main.artworkInfoLayout.getBackground()).getColor());
    }

    @Test
    public void popupListsTheActionsAndItsArtistItemShowsTheArtistsWorks() {
        main.artworkGrid.getOnItemLongClickListener().onItemLongClick(main.artworkGrid,
                main.artworkGrid.getChildAt(1), 1, 1);
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tracks);
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) {
            titles[i] = ((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
        }
        // The title entry joins the title and the start of the artist id, cut with "..."; the
        // others are artist, share, wallpaper, thumbnail and report.
        assertEquals(Arrays.asList("Sunflowers, vincent_...", "Vincent van Gogh", "Share", "Set as wallpaper",
                "Thumbnail", "Report"), Arrays.asList(titles));

        // The artist item replaces the grid with that artist's three works; they are sorted before
        // comparing, since their order is not checked.
        items.getChildAt(1).performClick();
        AppRun.until(() -> main.artworkIds.length == 3);
        assertEquals(Arrays.asList("sunflowers", "the_bedroom", "the_starry_night"),
                Arrays.asList(main.artworkIds).subList(0, 3).stream().sorted().toList());
    }

    @Test
    public void popupShareSendsTheTextAndTheSavedThumbnailThroughTheChooser() {
        // Waits for the saved thumbnail so that the stream extra can point at it through the app's
        // provider.
        AppRun.until(() -> new java.io.File(app.cynoren.util.AppUtils.ldpiDir, "sunflowers.jpg").exists());
        popupItem(1, 2);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = "Sunflowers, Vincent van Gogh, 1888 ( http://www.gallery.example/artworks/sunflowers )";
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.velvoria.beautiful_art.provider/artworks/velvoria/cynoren/ldpi/sunflowers.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The same text must also be on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareArtworkStreamSendsTheLoadedImage() {
        // the device's media store keeps the image under its first id
        Uri stored = Uri.parse("content://media/external/images/media/1");
        // The shadow resolver records what the app writes for media id 1, so a non-empty stream
        // proves the image was written before the chooser opened.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(stored, image);

        main_overview.shareArtworkStream(main, 1, "Look");

        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        AppRun.run(200);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.size() > 0);
        assertNull(shadowOf(main).getNextStartedActivity()); // the chooser alone

        // the media store cannot keep the next image: the text is shared all the same (with no
        // thumbnail on disk, as FileProvider keeps the folders of the test that used it first)
        java.io.File thumbnail = new java.io.File(app.cynoren.util.AppUtils.ldpiDir, "sunflowers.jpg");
        AppRun.until(thumbnail::exists);
        thumbnail.delete();
        shadowOf(main.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/2"),
                new ByteArrayOutputStream() {
                    @Override
                    public void close() throws IOException {
                        throw new IOException("storage full");
                    }
                });
        main_overview.shareArtworkStream(main, 1, "Look again");
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look again", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void popupWallpaperSetsTheImageAndSaysSo() throws Exception {
        popupItem(1, 3);

        String ok = main.getString(R.string.msg_wallpaper_ok);
        // Waits for the success toast, then a pixel of the wallpaper captured by WallpaperHost
        // must match the expected colour.
        AppRun.until(() -> ShadowToast.getLatestToast() != null && ok.equals(SearchTest.toast()));
        assertEquals(ok, SearchTest.toast());
        AppRun.assertColor(0xE8B923, WallpaperHost.wallpaper.getPixel(10, 10));
    }

    @Test
    public void dailyArtShowsThePagesOfTheMostFeaturedArtworksAndCancelCloses() {
        // The daily-art row opens the dialog with a pager of ten pages, titled from #1.
        main.featuredFrequencyRow.performClick();

        shownDialog();
        AppRun.until(() -> main.featuredPager.getAdapter() != null && main.featuredPager.getChildCount() > 1);
        assertEquals(10, main.featuredAdapter.getCount());
        assertEquals("#1", main.featuredAdapter.getPageTitle(0));
        main_overview.FeaturedPageHolder first = null;
        // Page 0 is found by the pagePosition of its FeaturedPageHolder tag, because the pager's
        // children need not follow page order.
        for (int i = 0; i < main.featuredPager.getChildCount(); i++) {
            Object tag = main.featuredPager.getChildAt(i).getTag();
            if (tag instanceof main_overview.FeaturedPageHolder && ((main_overview.FeaturedPageHolder) tag).pagePosition == 0) {
                first = (main_overview.FeaturedPageHolder) tag;
            }
        }
        assertEquals("Mona Lisa", first.pageTitleView.getText().toString());
        main_overview.FeaturedPageHolder page = first;
        // Waits for the page holder's pageAttacher to be filled in.
        AppRun.until(() -> page.pageAttacher != null);
        assertNotNull(page.pageAttacher);

        // The cancel button inside frequencyDialogView must remove the fragment.
        main.frequencyDialogView.findViewById(R.id.btnCancel).performClick();
        AppRun.run(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("BeautifulArt"));
    }
}
