package org.zendalin.blb;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import androidx.media3.session.MediaSessionService;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.reader.BibleDatabase;
import app.reader.HistoryManager;

/** Starts the app the way Android does: the launcher intent to MainAppLauncher, then the reader it opens. */
public final class StartHelper {
    private static PlaybackService service;
    private static Object process;
    private static final List<ActivityController<BibleReaderActivity>> readers = new ArrayList<>();

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the platform provides on a device: a device id, and the Firebase app and WorkManager that
     * the libraries' own manifest entries set up there (this build merges no library manifest).
     */
    public static void prepareDevice() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("local").setProjectId("local").build());
        }
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        // Android binds the reader's media controller to the app's playback service (one per
        // process: the one of an earlier test is destroyed as Android would on its process's end).
        ComponentName playback = new ComponentName(context, PlaybackService.class);
        if (service != null) service.onDestroy();
        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(playback,
                service.onBind(new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(playback)));
    }

    /** Launches MainAppLauncher (with the data URI, if any) and returns the reader it starts, set up. */
    public static BibleReaderActivity startApp(Uri data) {
        // Each test is a new process: no database handle or history entry of an earlier test stays.
        if (process != RuntimeEnvironment.getApplication()) {
            process = RuntimeEnvironment.getApplication();
            BibleDatabase.closeAll();
            HistoryManager.lastHistoryEntry = null;
            readers.clear();
        }
        prepareDevice();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setData(data);
        MainAppLauncher launcher = Robolectric.buildActivity(MainAppLauncher.class, launch).setup().get();
        idleUntil(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<BibleReaderActivity> controller = Robolectric.buildActivity(BibleReaderActivity.class, next).setup();
        readers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Turns the device: the last reader started is built again from its saved state. */
    public static BibleReaderActivity turnDevice() {
        BibleReaderActivity reader = readers.get(readers.size() - 1).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /**
     * Ends a test with no loader running: the readers it started are destroyed with their screens'
     * loaders, so a late result is dropped, not handed to a later test with its databases closed.
     */
    public static void stopApp() {
        readers.forEach(ActivityController::close);
        readers.clear();
    }
}
