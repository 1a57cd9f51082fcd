package org.zendalin.blb;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import app.reader.BibleDatabase;
import server.ContentServer;

/** Test helper: the server stand-in on a free port, and the app's settings pointed at it. */
public final class StandIn {
    private StandIn() {
    }

    public static ContentServer start() throws IOException {
        ContentServer server = new ContentServer(0, new File("stubs/server-data"));
        server.start();
        return server;
    }

    /** Writes the apkHostname settings row of the installed niosh database, as the app reads it. */
    public static void pointAt(Context context, ContentServer server) {
        pointAt(context, server.getPort());
    }

    /** The same, for a server of the test's own on this port. */
    public static void pointAt(Context context, int port) {
        BibleDatabase niosh = BibleDatabase.getInstance(context, "niosh");
        niosh.ensureOpen();
        niosh.database.execSQL("UPDATE settings SET sv=? WHERE sn='apkHostname'",
                new Object[]{"http://localhost:" + port + "/"});
    }
}
