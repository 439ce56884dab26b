/*
 * Starts the main screen once and checks what its setup leaves in place: the sliding menu, the
 * grid wired to its adapter, one palette view per color, the loaded artist list and a repeating
 * daily alarm.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.cynoren.util.ColorPalette;

@RunWith(RobolectricTestRunner.class)
public class MainOverviewTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void mainScreenHoldsMenuGridPaletteArtistsAndTheDailyAlarm() {
        main_overview main = AppRun.startMain();

        assertNotNull(main_overview.slidingMenu.getMenu().findViewById(R.id.btnStatsRealTime));
        assertSame(main.artworkAdapter, main.artworkGrid.getAdapter());
        ViewGroup palette = main.findViewById(R.id.layoutColorPaletteSearchGallery);
        // There is one child per entry of ColorPalette.colors, so the count follows that list.
        assertEquals(ColorPalette.colors.size(), palette.getChildCount());

        // artistVars starts with the "All artists" entry, then the four artist keys of the test
        // data in alphabetical order.
        assertTrue(main.artistsLoaded);
        assertArrayEquals(new String[] {"All artists", "claude_monet", "johannes_vermeer", "leonardo_da_vinci",
                "vincent_van_gogh"}, main.artistVars);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats daily and first fires at hour 18, read in the default time zone, and
        // always in the future. A start after 18:00 therefore places the first ring on the next
        // day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }
}
