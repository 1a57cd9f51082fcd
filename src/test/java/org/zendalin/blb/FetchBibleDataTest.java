/*
 * Starts FetchBibleData with a URL, an id and a PendingIntent, then waits for the broadcast that
 * PendingIntent sends back. The BibleData it carries is compared with a direct ApiClient.fetch of
 * the same URL. The server from StandIn.start serves the page and is stopped after the test.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiClient;
import server.ContentServer;

/** Job 27: FetchBibleData, started by its intent, replies through the caller's PendingIntent. */
@RunWith(RobolectricTestRunner.class)
public class FetchBibleDataTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFetchedDataComesBackThroughThePendingIntent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> reply = new AtomicReference<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reply.set(intent);
            }
        }, new IntentFilter("FETCHED"), Context.RECEIVER_NOT_EXPORTED);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent("FETCHED").setPackage(context.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
        String url = "http://localhost:" + server.getPort() + "/notifications.cfm?id=3&rt=notifications";
        Intent start = new Intent(context, FetchBibleData.class).putExtra("URL_LINK", url).putExtra("URL_SID", "0123")
                .putExtra("PENDING_RESULT_EXTRA", pending);
        // startCommand(0, 1) delivers the start intent with no flags and start id 1.
        Robolectric.buildService(FetchBibleData.class, start).create().startCommand(0, 1);
        StartHelper.idleUntil(() -> reply.get() != null);
        BibleData data = (BibleData) reply.get().getSerializableExtra("RESULT_EXTRA");
        // The URL, a null second argument and the id 0123 are fetched here too, and must match the
        // content the service sent back.
        assertEquals(ApiClient.fetch(url, null, "0123"), data.content);
    }
}
