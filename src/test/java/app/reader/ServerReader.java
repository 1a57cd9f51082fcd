package app.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.MainAppLauncher;
import org.zendalin.blb.StartHelper;

import server.ContentServer;

/**
 * The server stand-in on a free port and the app started from its launcher as StartHelper starts
 * it, with the settings row apkHostname pointing at the stand-in before the reader reads it.
 */
final class ServerReader {
    final ContentServer server;
    final ActivityController<BibleReaderActivity> controller;
    final BibleReaderActivity reader;

    ServerReader() throws IOException {
        server = new ContentServer(0, new File("stubs/server-data"));
        server.start();
        // A new process has no database open (an earlier test's files are gone).
        BibleDatabase.closeAll();
        StartHelper.prepareDevice();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainAppLauncher launcher = Robolectric.buildActivity(MainAppLauncher.class, launch).setup().get();
        StartHelper.idleUntil(launcher::isFinishing);
        BibleDatabase settings = BibleDatabase.getInstance(launcher, "niosh");
        settings.ensureOpen();
        settings.database.execSQL("UPDATE settings SET sv = ? WHERE sn = 'apkHostname'",
                new Object[] {"http://localhost:" + server.getPort() + "/"});
        controller = Robolectric.buildActivity(BibleReaderActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        reader = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the side menu with the action bar's menu icon and taps the entry with that title. */
    void openFromMenu(int title) {
        MenuRows.tap(reader, title);
    }
}
