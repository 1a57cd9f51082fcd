/*
 * Runs the cross-reference update worker without WorkManager's scheduler. It finds the unique work
 * that the first app start queued, builds the worker with WorkManager's own factory and
 * parameters, calls startWork directly, and then reads rows of the tsk database. Each test gets a
 * new ContentServer and app start, and StandIn points the app's server address at it. Databases
 * are closed before and after each test so open handles don't carry over. The last test puts an
 * HttpServer in front that fails one entry, to check that the next run fetches it.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.reader.BibleDatabase;
import server.ContentServer;

/** Job 25: the cross-reference sync that the first start schedules, run as WorkManager runs it. */
@RunWith(RobolectricTestRunner.class)
public class CheckTSKWorkerTest {
    private ContentServer server;
    private BibleReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        // Closed before the app starts so it opens its databases anew.
        BibleDatabase.closeAll();
        server = StandIn.start();
        reader = StartHelper.startApp(null);
        // Points the app at this test's server so the worker's fetches reach it.
        StandIn.pointAt(reader, server);
    }

    @After
    public void tearDown() {
        server.stop();
        BibleDatabase.closeAll();
    }

    /** WorkManager's own steps for one run: the worker from its factory, then startWork. */
    private ListenableWorker worker(WorkInfo work) {
        // Casting to WorkManagerImpl gives access to the configured executors and factory. The
        // parameters reuse the work's id and tags with empty input data and run attempt 0.
        // createWorkerWithDefaultFallback builds CheckTSKWorker by class name if the configured
        // factory returns nothing.
        WorkManagerImpl workManager = (WorkManagerImpl) WorkManager.getInstance(reader);
        WorkerParameters parameters = new WorkerParameters(work.getId(), Data.EMPTY, work.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, 0, workManager.getConfiguration().getExecutor(),
                workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory(), null, null);
        return workManager.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(reader.getApplicationContext(), CheckTSKWorker.class.getName(), parameters);
    }

    private WorkInfo scheduled() throws Exception {
        List<WorkInfo> works = WorkManager.getInstance(reader).getWorkInfosForUniqueWork("checkTSKUpdates").get();
        // The first start must have queued exactly one work under this unique name.
        assertEquals(1, works.size());
        return works.get(0);
    }

    /**
     * Returns the count and the TSK value in one aggregate row. "0 null" means no row has the id;
     * "1 text" means exactly one row has it.
     */
    private String tsk(int tskID) {
        BibleDatabase tsk = BibleDatabase.getInstance(reader, "tsk");
        tsk.ensureOpen();
        try (Cursor c = tsk.database.rawQuery("SELECT TSK, count(*) FROM TSK WHERE tskID=?", new String[]{Integer.toString(tskID)})) {
            c.moveToFirst();
            return c.getInt(1) + " " + c.getString(0);
        }
    }

    @Test
    public void theScheduledWorkStoresTheChangedAndNewCrossReferences() throws Exception {
        WorkInfo work = scheduled();
        ListenableWorker worker = worker(work);
        // Building the worker alone must write nothing.
        assertEquals("building the worker syncs nothing", "0 null", tsk(16));
        // startWork returns a future, and get blocks until the run finishes.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        assertEquals("1 John 1:4-5; John 1:9; John 3:19", tsk(3));
        assertEquals("1 Genesis 1:2; John 3:5", tsk(16));
        assertEquals("1 Genesis 1:27; John 1:4", tsk(18));
    }

    @Test
    public void aSyncWithNoChangesLeavesTheTableAsItIs() throws Exception {
        WorkInfo work = scheduled();
        worker(work).startWork().get();
        BibleDatabase tsk = BibleDatabase.getInstance(reader, "tsk");
        tsk.ensureOpen();
        // Phrase is changed locally on row 18. The mark survives only if a run with nothing new
        // writes nothing to that row.
        tsk.database.execSQL("UPDATE TSK SET Phrase='kept' WHERE tskID=18");
        assertEquals(ListenableWorker.Result.success(), worker(work).startWork().get());
        try (Cursor c = tsk.database.rawQuery("SELECT Phrase FROM TSK WHERE tskID=18", null)) {
            c.moveToFirst();
            assertEquals("kept", c.getString(0));
        }
        assertEquals("1 Genesis 1:27; John 1:4", tsk(18));
    }

    @Test
    public void anEntryWhoseFetchFailedIsFetchedByTheNextRun() throws Exception {
        // In front of the stand-in: every fetch of entry 16 fails with a server error.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // The request must carry a query. tskID=16 must end the query or be followed by &, so
            // tskID=160 is passed through.
            if (exchange.getRequestURI().getQuery().matches(".*tskID=16(&.*)?")) {
                exchange.sendResponseHeaders(500, -1);
            } else {
                // Every other request is forwarded with its path and query to ContentServer, and
                // the whole body is returned with status 200.
                try (InputStream in = new URL("http://localhost:" + server.getPort() + exchange.getRequestURI()).openStream()) {
                    byte[] body = in.readAllBytes();
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
            }
            exchange.close();
        });
        failing.start();
        // Points the app at the failing server's port for this run only.
        StandIn.pointAt(reader, failing.getAddress().getPort());
        WorkInfo work = scheduled();
        try {
            worker(work).startWork().get();
        } finally {
            // Stopped with no delay, and in finally so the port is freed even if the run throws.
            failing.stop(0);
        }
        // After the failed fetch, entry 16 is still absent.
        assertEquals("0 null", tsk(16));
        StandIn.pointAt(reader, server);
        // The same work id runs again against the real server.
        worker(work).startWork().get();
        assertEquals("1 Genesis 1:2; John 3:5", tsk(16));
        // Entry 18 is stored the same as after a fully successful run.
        assertEquals("1 Genesis 1:27; John 1:4", tsk(18));
    }
}
