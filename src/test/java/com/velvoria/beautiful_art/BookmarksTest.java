/*
 * Robolectric tests of the bookmark import that splash runs. Titles are written one per line into
 * bookmarks.txt, splash is started, and the bookmarked rows are read straight from the database
 * file. restartLaunch sets the reinit preference before launching. failUpdatesOf installs an
 * SQLite trigger that aborts any update of one title, which shows how the import groups its
 * updates and where it stops.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cynoren.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /** Writes the lines into bookmarks.txt in the app's folder. */
    static void writeBookmarks(String... titles) throws Exception {
        AppUtils.createStorageDirs();
        Files.write(new File(AppUtils.cynorenDir, "bookmarks.txt").toPath(), Arrays.asList(titles));
    }

    /** The title_var of the bookmarked artworks, as the database holds them. */
    static List<String> bookmarked() {
        List<String> titles = new ArrayList<>();
        // Opens the database file read-only; rows come back by _id, so the list follows table
        // order, not the order in the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppUtils.cynorenDatabaseDir.toString(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT title_var FROM artworks WHERE bookmarked=1 ORDER BY _id", null);
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        db.close();
        return titles;
    }

    /** Starts splash with the intent and waits for the end of its loading. */
    static void load(Intent intent) {
        splash activity = Robolectric.buildActivity(splash.class, intent).setup().get();
        // Loading counts as finished once the spinner stops being visible, or after ten seconds.
        for (int i = 0; i < 500 && activity.spinProgressBar.getVisibility() == View.VISIBLE; i++) {
            AppRun.run(20);
        }
    }

    /** Launches splash as the launcher does, after a Recreate left the reinit flag. */
    static void restartLaunch() {
        // commit writes at once, so splash sees the flag when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("reinit", true).commit();
        load(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Clears the bookmarks, then makes every update that touches the title fail. */
    static void failUpdatesOf(String title) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppUtils.cynorenDatabaseDir.toString(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Dropping any earlier trigger lets the method run again; the reset to 0 runs before the
        // new trigger exists, so it cannot be aborted.
        db.execSQL("DROP TRIGGER IF EXISTS fail");
        db.execSQL("UPDATE artworks SET bookmarked=0");
        db.execSQL("CREATE TRIGGER fail BEFORE UPDATE ON artworks WHEN new.title_var='" + title
                + "' BEGIN SELECT RAISE(ABORT, 'failed'); END");
        db.close();
    }

    @Test
    public void importUpdatesTheFirstTitleAloneThenFivesThenTheRestAndStopsAtAFailure() throws Exception {
        restartLaunch();
        writeBookmarks("mona_lisa", "sunflowers", "water_lilies", "the_milkmaid", "view_of_delft",
                "the_last_supper", "girl_with_a_pearl_earring");

        // the 7th title fails alone: it is written after the loop, 1 and 2..6 before it
        failUpdatesOf("girl_with_a_pearl_earring");
        restartLaunch();
        // Every title but the failing one is bookmarked, listed by _id rather than by file order.
        assertEquals(Arrays.asList("sunflowers", "water_lilies", "mona_lisa", "the_last_supper",
                "the_milkmaid", "view_of_delft"), bookmarked());

        // the 4th title fails with 2..6, written together after 1 alone; the import stops there
        failUpdatesOf("the_milkmaid");
        restartLaunch();
        // Only the first title, updated alone before the failing group, stays bookmarked.
        assertEquals(Arrays.asList("mona_lisa"), bookmarked());
    }

    @Test
    public void restartLaunchImportsTheBookmarksAndEmptiesTheArtworkCache() throws Exception {
        // The title missing from the database is skipped; only the two known ones end up
        // bookmarked.
        writeBookmarks("sunflowers", "the_starry_night", "not_in_the_database");
        File artwork = new File(AppUtils.mdpiDir, "vincent_van_gogh/sunflowers.jpg");
        artwork.getParentFile().mkdirs();
        Files.write(artwork.toPath(), new byte[] {1});
        File thumbnail = new File(AppUtils.ldpiDir, "sunflowers.jpg");
        Files.write(thumbnail.toPath(), new byte[] {1});
        // With doNotKeepArtwork set, starting the app deletes the cached mdpi artwork while the
        // ldpi thumbnail stays.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("doNotKeepArtwork", true).commit();

        main_overview main = AppRun.startMain();

        assertEquals(Arrays.asList("the_starry_night", "sunflowers"), bookmarked());
        assertFalse(artwork.exists());
        assertTrue(thumbnail.exists());

        // The search gives three works; each star is visible for the bookmarked ones and gone for
        // the_bedroom, which was never imported.
        main.searchEditText.setText("post_impressionism");
        main.submitSearchButton.performClick();
        AppRun.run(1000);
        assertEquals(3, main.artworkAdapter.getCount());
        for (int i = 0; i < 3; i++) {
            View star = main.artworkAdapter.getView(i, null, main.artworkGrid).findViewById(R.id.imgItemStar);
            assertEquals(main.artworkIds[i], main.artworkIds[i].equals("the_bedroom") ? View.GONE : View.VISIBLE,
                    star.getVisibility());
        }
    }
}
