package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1 (app start) and job 2 (the reader shell), from the launcher as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherCopiesDataAndOpensTheReaderAtJohn3() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        File files = reader.getFilesDir();
        assertTrue(new File(files, "databases/v4/kjv.blb").isFile());
        assertTrue(new File(files, "html/bibleTemplate.html").isFile());
        app.prefs.PreferenceStore settings = new app.prefs.PreferenceStore(reader);
        assertEquals(1000, settings.getInt("BIBLE_CHAPTERID", 0));
        assertEquals(2046L, settings.getLong(0L, "BLB_VERSION"));
        BibleView bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        assertNotNull(bibleView);
        WebView page = bibleView.getView().findViewById(R.id.web_view);
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("For God so loved the world"));
    }

    @Test
    public void aDatabaseThatCannotBeCopiedGivesTheErrorDialogAndCloses() {
        StartHelper.prepareDevice();
        MainAppLauncher launcher = Robolectric.buildActivity(MainAppLauncher.class, new Intent(Intent.ACTION_MAIN)).get();
        new File(launcher.getFilesDir(), "databases/v4/kjv.blb").mkdirs();
        Robolectric.buildActivity(MainAppLauncher.class, new Intent(Intent.ACTION_MAIN)).setup();
        StartHelper.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("the app will now close"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
