/*
 * Robolectric tests of the artist filter in main_overview, driven through its artist row and
 * button with helpers from SearchTest. They check that the choice dialog lists five artists and
 * that picking one limits the grid to that artist's works and is kept in artistSelection. They
 * also check that the neutral button clears the choice, that a list still loading only toasts its
 * percentage, and that a long press shows one random artist.
 */
package com.velvoria.beautiful_art;

import static com.velvoria.beautiful_art.SearchTest.grid;
import static com.velvoria.beautiful_art.SearchTest.loaded;
import static com.velvoria.beautiful_art.SearchTest.press;
import static com.velvoria.beautiful_art.SearchTest.set;
import static com.velvoria.beautiful_art.SearchTest.start;
import static com.velvoria.beautiful_art.SearchTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;
import java.util.TreeSet;

import app.database.ArtworkDatabase;

@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void artistsDialogShowsTheChosenArtistsRemembersThemAndClearForgets() {
        main_overview main = start();

        // Picks dialog position 2 and confirms; loaded then waits for the grid to refill with that
        // artist's three works.
        main.artistRow.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getCount());
        assertEquals("Johannes Vermeer", dialog.getListView().getItemAtPosition(2));
        shadowOf(dialog).clickOnItem(2);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        loaded(main);
        assertEquals(set("girl_with_a_pearl_earring", "the_milkmaid", "view_of_delft"), grid(main));

        main.artistButton.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reopened dialog still holds the first pick, with only index 2 set.
        assertArrayEquals(new boolean[] {false, false, true, false, false}, main.artistSelection);
        // The neutral button clears the choice and toasts done; reopened, all five entries are
        // unset, and the negative button just closes the dialog.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.done), toast());

        main.artistRow.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new boolean[5], main.artistSelection);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void beforeTheArtistsAreLoadedTheToastTellsThePercentage() {
        main_overview main = start();
        // With loading forced to 40 percent, the click toasts the not-ready message followed by "
        // - 40%" and opens no dialog, as the unchanged count of shown dialogs proves.
        main.artistsLoaded = false;
        main.artistLoadPercent = 40;
        int dialogs = ShadowAlertDialog.getShownDialogs().size();

        main.artistRow.performClick();

        assertEquals(main.getString(R.string.artist_list_not_ready) + " - 40%", toast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void longPressShowsTheWorksOfARandomArtist() {
        main_overview main = start();

        main.artistRow.performLongClick();
        loaded(main);

        // The grid's artist values must collapse to one name, and querying the database for that
        // name must give exactly the titles the grid shows, at least three of them.
        Set<String> artists = set(main.artworkArtistVars);
        assertEquals(1, artists.size());
        Set<String> works = new TreeSet<>();
        Cursor c = ArtworkDatabase.database.query("artworks", new String[] {"title_var"}, "artist_var = ?",
                artists.toArray(new String[0]), null, null, null);
        while (c.moveToNext()) {
            works.add(c.getString(0));
        }
        c.close();
        assertTrue(works.size() >= 3);
        assertEquals(works, grid(main));
    }
}
