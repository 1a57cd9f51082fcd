/*
 * Runs UpdateBiblesService's PARAGRAPH_BIT action against a local ContentServer and counts the
 * paragraph rows written into each installed version's database. setUp closes every BibleDatabase
 * before starting the server, and tearDown stops the server and closes them again, so handles left
 * by another test are not reused. paragraphs checks sqlite_master first and returns 0 when the
 * table does not exist instead of failing on the count query.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.reader.BibleDatabase;
import server.ContentServer;

/** Job 26: the paragraph-marker update, started by its intent as Android starts the service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateBiblesServiceTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        BibleDatabase.closeAll();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
        BibleDatabase.closeAll();
    }

    private static int paragraphs(BibleReaderActivity reader, String version) {
        BibleDatabase db = BibleDatabase.getInstance(reader, version);
        db.ensureOpen();
        try (Cursor c = db.database.rawQuery("SELECT count(*) FROM sqlite_master WHERE name='paragraphs'", null)) {
            c.moveToFirst();
            if (c.getInt(0) == 0) {
                return 0;
            }
        }
        try (Cursor c = db.database.rawQuery("SELECT count(*) FROM paragraphs", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void paragraphBitStoresEachInstalledVersionsMarkers() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        StandIn.pointAt(reader, server);
        // Markers not fetched yet: the bundled ones are taken out first.
        for (String version : new String[] {"kjv", "csb"}) {
            BibleDatabase.getInstance(reader, version).ensureOpen();
            // With both tables emptied, any rows counted afterwards come from the service.
            BibleDatabase.getInstance(reader, version).database.execSQL("DELETE FROM paragraphs");
        }
        Intent intent = new Intent(reader, UpdateBiblesService.class).putExtra("ACTION", "PARAGRAPH_BIT");
        // startCommand(0, 1) hands the intent to onStartCommand with no flags and start id 1, as
        // Android does for a started service.
        Robolectric.buildService(UpdateBiblesService.class, intent).create().startCommand(0, 1);
        // csb's count is polled until it reaches 5; kjv is then read once and must hold 25.
        StartHelper.idleUntil(() -> paragraphs(reader, "csb") == 5);
        assertEquals(25, paragraphs(reader, "kjv"));
    }
}
