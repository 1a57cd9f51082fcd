/*
 * Drives one crash report from start to finish. The app is started and a local ContentServer
 * listens on the port of the app's report address. ACRA is handed an exception, and the test runs
 * the HTTP sender job it schedules. The body the server records is checked for the message and the
 * attachment name. The zip written for the attachment is compared byte for byte with the v4
 * bibleText database.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.reader.BibleDatabase;
import server.ContentServer;

/**
 * Job 29: a crash report as ACRA builds it (BLBAcraApplication's set-up), with the versions database
 * zipped by AcraAttatchmentProvider, sent by ACRA's HTTP sender job to the address the app names,
 * where the server stand-in listens.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Every BibleDatabase is closed before and after each test, so no handle opened by one
        // test reaches the next.
        BibleDatabase.closeAll();
    }

    @After
    public void tearDown() {
        // The server stays null if the test stops before starting it, so it is stopped only when
        // it exists.
        if (server != null) {
            server.stop();
        }
        BibleDatabase.closeAll();
    }

    /** The parameters Android hands a job service: the job's id and extras (no callback to report to). */
    private static JobParameters parameters(JobInfo job) throws Exception {
        // Picks the declared constructor with the most parameters and fills it by type. Every int
        // gets the job's id, every boolean gets false and a PersistableBundle gets the job's
        // extras. Any other type is null, so two int parameters would both get the id.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Object[] args = new Object[widest.getParameterCount()];
        Class<?>[] types = widest.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? (Object) job.getId() : types[i] == boolean.class ? (Object) false
                    : types[i] == android.os.PersistableBundle.class ? job.getExtras() : null;
        }
        // setAccessible lets newInstance call the chosen constructor whatever its declared access.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    @Test
    public void aCrashIsReportedWithTheVersionsDatabaseZipped() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        Uri address = Uri.parse(reader.getString(R.string.acra_report_uri));
        // The port comes from the same address string the report is posted to, so the report
        // reaches this server; stubs/server-data is the folder it serves.
        server = new ContentServer(address.getPort(), new File("stubs/server-data"));
        server.start();

        // false keeps the app running; the report is not sent here but left as a pending job,
        // which the next lines take up.
        ACRA.getErrorReporter().handleException(new IllegalStateException("the reader broke"), false);
        JobScheduler scheduler = (JobScheduler) reader.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job is taken to be the report's; the assertion checks that it targets
        // ACRA's JobSenderService before the test runs it by hand.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(JobSenderService.class.getName(), job.getService().getClassName());
        JobSenderService sender = Robolectric.buildService(JobSenderService.class).create().get();
        // The service is bound before its job starts, the order Android uses for a job service.
        sender.onBind(new Intent());
        sender.onStartJob(parameters(job));
        // Sending completes asynchronously, so the test idles until the server has recorded at
        // least one report.
        StartHelper.idleUntil(() -> !server.crashReports.isEmpty());

        String report = server.crashReports.get(0);
        assertTrue(report, report.startsWith("multipart/"));
        assertTrue(report.contains("the reader broke"));
        assertTrue(report.contains("bibleText.blb"));
        // The zip is written under files/zips, and its bibleText.blb entry must equal the v4
        // database file exactly.
        File zip = new File(reader.getFilesDir(), "zips/acraReportCollection.zip");
        try (ZipFile archive = new ZipFile(zip)) {
            assertArrayEquals(Files.readAllBytes(new File(reader.getFilesDir(), "databases/v4/bibleText.blb").toPath()),
                    IOUtils.toByteArray(archive.getInputStream(archive.getEntry("bibleText.blb"))));
        }
    }
}
