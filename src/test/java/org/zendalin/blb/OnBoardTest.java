package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.TreeSet;

/** Job 2's onboarding: an upgraded user is offered the NLT once, from the reader's start. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardTest {

    /** Starts the reader with SHOW_NLT set, as StartupTask leaves it after an upgrade, and clicks a button of the offer it opens. */
    private BibleReaderActivity startAndChoose(int button) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SHOW_NLT", true).commit();
        BibleReaderActivity reader = StartHelper.startApp(null);
        ShadowActivity.IntentForResult offer = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(OnBoardMe.class.getName(), offer.intent.getComponent().getClassName());
        OnBoardMe onBoard = Robolectric.buildActivity(OnBoardMe.class, offer.intent).setup().get();
        onBoard.findViewById(button).performClick();
        shadowOf(reader).receiveResult(offer.intent, shadowOf(onBoard).getResultCode(), shadowOf(onBoard).getResultIntent());
        return reader;
    }

    @Test
    public void addNltStartsItsDownload() {
        BibleReaderActivity reader = startAndChoose(R.id.addBibleNLT);
        String id = reader.settings.prefs.getStringSet("Downloads", new TreeSet<>()).iterator().next();
        assertEquals("nlt", reader.settings.prefs.getString("downloadID" + id, null));
    }

    @Test
    public void skipDownloadsNothingAndIsNotOfferedAgain() {
        BibleReaderActivity reader = startAndChoose(R.id.skipNLT);
        assertNull(reader.settings.prefs.getStringSet("Downloads", null));
        assertFalse(reader.settings.prefs.getBoolean("SHOW_NLT", true));
        // Robolectric keeps one list of started activities: the first start's are taken off it.
        while (shadowOf(reader).getNextStartedActivity() != null) { }
        ShadowActivity again = shadowOf(StartHelper.startApp(null));
        for (Intent next; (next = again.getNextStartedActivity()) != null; ) {
            assertNotEquals(OnBoardMe.class.getName(), next.getComponent().getClassName());
        }
    }
}
