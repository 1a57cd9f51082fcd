/*
 * Starts the 2023 and 2024 spring appeal screens as Android would and checks what each button
 * leaves in the default shared preferences. Donate opens a page, stores -Long.MAX_VALUE under the
 * appeal's key and -1 as its startup counter, and closes the screen. Remind later stores a time
 * one week ahead and also sets the counter to -1. Each screen counts its own openings under its
 * _Startup_Counter key.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23: the two appeal screens, each started by its intent as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class DonationScreensTest {

    private static SharedPreferences prefs() {
        // These are the same default preferences the screens use, read through the application
        // context.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void spring2023DonateOpensThePageAndStopsTheAppeal() {
        StartHelper.prepareDevice();
        YECTA_2023_Spring screen = Robolectric.buildActivity(YECTA_2023_Spring.class,
                new Intent(RuntimeEnvironment.getApplication(), YECTA_2023_Spring.class)).setup().get();
        // One opening of the screen counts as one start.
        assertEquals(1, prefs().getInt("YECTA_2023_Spring_Startup_Counter", 0));
        screen.findViewById(R.id.donate_button).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(-Long.MAX_VALUE, prefs().getLong("YECTA_2023_Spring", 0));
        assertEquals(-1, prefs().getInt("YECTA_2023_Spring_Startup_Counter", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void donateWhereNoAppOpensTheLinkStillClosesBothScreens() {
        StartHelper.prepareDevice();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity can take. Each screen must still finish after its donate click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<? extends Activity> type : List.of(YECTA_2023_Spring.class, YECTA_2024_Spring.class)) {
            Activity screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
            screen.findViewById(R.id.donate_button).performClick();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void spring2024RemindLaterAsksAgainInAWeek() {
        StartHelper.prepareDevice();
        long opened = System.currentTimeMillis();
        YECTA_2024_Spring screen = Robolectric.buildActivity(YECTA_2024_Spring.class,
                new Intent(RuntimeEnvironment.getApplication(), YECTA_2024_Spring.class)).setup().get();
        screen.findViewById(R.id.remind_later_button).performClick();
        long remind = prefs().getLong("YECTA_2024_Spring", 0);
        // 604800000 ms is 7 days (7 × 24 × 3600 × 1000). The click falls between the two clock
        // readings, so the stored time lies between the opening time plus a week and the current
        // time plus a week.
        assertTrue(remind >= opened + 604800000L && remind <= System.currentTimeMillis() + 604800000L);
        assertEquals(-1, prefs().getInt("YECTA_2024_Spring_Startup_Counter", 0));
        assertTrue(screen.isFinishing());
    }
}
