/*
 * Exercises the main screen's search: typed text submitted by button or enter key, the long-press
 * random term, and spoken words returned by a recognizer. The static helpers are shared with the
 * other test classes. start resets main_overview's static search and size state before launching,
 * loaded runs the looper until the progress view hides and then reads the grid's ids, and search
 * chains typing, submit and loaded. Results are compared as sorted sets of artwork ids, so the
 * grid's order does not matter.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import app.database.ArtworkDatabase;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /** Starts from the launcher, main_overview's statics back at their first values. */
    static main_overview start() {
        // These are statics, so they live as long as the class and carry a search or grid size
        // from an earlier test into this one unless reset here.
        main_overview.searchActive = false;
        main_overview.featureRefreshRequested = false;
        main_overview.lastSearchPattern = "";
        // Both sizes start at 90, the width the grid-size dialog tests expect on open.
        main_overview.gridImageSize = main_overview.defaultImageSize = 90;
        return AppRun.startMain();
    }

    static Set<String> set(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    static Set<String> grid(main_overview main) {
        // A grid that has not loaded yet has null ids, which are read as an empty set.
        return main.artworkIds == null ? set() : set(main.artworkIds);
    }

    /** Runs the looper until the grid's load is done. */
    static Set<String> loaded(main_overview main) {
        // Gives up after 100 rounds even if the progress view never hides, so a stalled load fails
        // on the assertions rather than hanging.
        for (int i = 0; i < 100 && main.dataProgress.getVisibility() == View.VISIBLE; i++) {
            AppRun.run(20);
        }
        return grid(main);
    }

    /** Types the text and presses the submit button. */
    static Set<String> search(main_overview main, String text) {
        main.searchEditText.setText(text);
        main.submitSearchButton.performClick();
        return loaded(main);
    }

    /** The latest toast's text, the app's own toast layout included. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        // When the toast has a view, its text is read from txtToast; otherwise the shadow's
        // recorded text is used.
        return view != null ? ((TextView) view.findViewById(R.id.txtToast)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRun.run(20);
    }

    static Intent words(String... words) {
        // Builds result data holding the candidate phrases under EXTRA_RESULTS.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
    }

    @Test
    public void enterAndSubmitShowTheMatchesAndAnEmptyFieldSaysNothingToShow() {
        main_overview main = start();

        main.searchEditText.setText("delft");
        // The enter key submits just like the button, so only the load still has to be awaited.
        main.searchEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        loaded(main);
        assertEquals(set("view_of_delft"), grid(main));

        assertEquals(set("mona_lisa", "mona_lisa_detail"), search(main, "Mona Lisa"));

        // An empty field keeps the previous two matches in the grid and shows the nothing-to-show
        // toast.
        assertEquals(set("mona_lisa", "mona_lisa_detail"), search(main, ""));
        assertEquals(main.getString(R.string.nothing_to_show), toast());
    }

    @Test
    public void eachColumnIsSearchedEachWordNarrowsAndAQuoteIsKept() {
        main_overview main = start();

        // Single words are matched regardless of case, and not only against titles: a year, a
        // city, a medium and a style each find their artworks.
        assertEquals(set("sunflowers"), search(main, "SUNFLOWERS"));
        assertEquals(set("the_artists_garden_at_giverny"), search(main, "artists"));
        assertEquals(set("mona_lisa", "mona_lisa_detail"), search(main, "1503"));
        assertEquals(set("lady_with_an_ermine"), search(main, "krakow"));
        assertEquals(set("the_last_supper"), search(main, "tempera"));
        assertEquals(set("girl_with_a_pearl_earring", "the_milkmaid", "view_of_delft"), search(main, "baroque"));

        // Several words joined by spaces or punctuation narrow the matches to the artworks that
        // fit all of them.
        assertEquals(set("the_bedroom", "the_milkmaid"), search(main, "oil canvas;amsterdam"));
        assertEquals(set("mona_lisa_detail"), search(main, "Louvre,detail"));
        assertEquals(set("impression_sunrise"), search(main, "monet-museum.paris"));

        // The apostrophe stays part of the word, and "Artist's" still finds the Giverny garden.
        assertEquals(set("the_artists_garden_at_giverny"), search(main, "Artist's"));
    }

    @Test
    public void longPressOnSubmitSearchesATermOfARandomArtwork() {
        main_overview main = start();

        // A long press fills the field with a term and searches it. Searching that field text
        // again gives the same set, so the grid came from that text.
        main.submitSearchButton.performLongClick();
        loaded(main);
        Set<String> shown = grid(main);

        assertFalse(shown.isEmpty());
        assertEquals(search(main, main.searchEditText.getText().toString()), shown);
    }

    @Test
    public void randomTermJoinsTitleTitleVarAndAKnownLocationAndTheLongPressTakesOneOfItsWords() {
        main_overview main = start();
        // Keeping only two artworks means every random term must be one of the two strings below.
        // If each draw picked either one evenly, missing one in 60 draws would happen about 2
        // times in 10^18.
        ArtworkDatabase.database.delete("artworks", "title_var NOT IN (?, ?)",
                new String[] {"view_of_delft", "the_artists_garden_at_giverny"});
        // Each expected term is the lowercased title, then title_var with its underscores as
        // spaces, then the location for Giverny, with every space shown as #. Delft adds no
        // location part.
        String delft = "view#of#delft#view#of#delft";
        String giverny = "the#artist's#garden#at#giverny#the#artists#garden#at#giverny#orsay#museum,#paris";

        Set<String> terms = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            terms.add(main.getRandomSearchTerm());
        }
        assertEquals(new HashSet<>(Arrays.asList(delft, giverny)), terms);

        Set<String> words = new HashSet<>();
        // A long press may put any whole word of either term in the field. A word longer than four
        // characters may also appear with its first and last character cut, e.g. giverny gives
        // ivern, while of or at count only whole.
        for (String word : (delft + "#" + giverny).split("#")) {
            words.add(word);
            words.add(word.length() > 4 ? word.substring(1, word.length() - 1) : word);
        }
        for (int i = 0; i < 20; i++) {
            main.submitSearchButton.performLongClick();
            assertTrue(words.contains(main.searchEditText.getText().toString()));
        }
    }

    @Test
    public void speechButtonStartsTheRecognizerAndItsWordsAreSearched() {
        // Registering a resolver for ACTION_RECOGNIZE_SPEECH, before the screen starts, makes the
        // recognizer look installed.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        main_overview main = start();

        main.speechButton.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The speech request uses request code 999, the code the next test passes to
        // onActivityResult.
        assertEquals(999, asked.requestCode);

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, words("mona lisa", "moaning lisa"));
        loaded(main);
        // The first phrase is the one put in the field and searched.
        assertEquals("mona lisa", main.searchEditText.getText().toString());
        assertEquals(set("mona_lisa", "mona_lisa_detail"), grid(main));
    }

    @Test
    public void spokenMoreLoadsMoreRefreshReloadsAndWithoutARecognizerTheMessage() {
        main_overview main = start();

        main.speechButton.performClick();
        // With no recognizer resolvable, nothing starts and a toast reports it.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.recognition_not_supported), toast());

        // customNbPaintings is stored as a string and limits a load to two artworks.
        main_overview.preferences.edit().putString("customNbPaintings", "2").commit();
        search(main, "oil"); // the first load after the start takes the pending real-time refresh
        assertEquals(2, search(main, "oil").size());
        // Saying "show more" grows the grid from 2 to 13 in this data, and "refresh" reloads it
        // back down to the limit of 2.
        main.onActivityResult(999, Activity.RESULT_OK, words("show more"));
        loaded(main);
        assertEquals(13, grid(main).size());
        main.onActivityResult(999, Activity.RESULT_OK, words("refresh"));
        loaded(main);
        assertEquals(2, grid(main).size());
    }
}
