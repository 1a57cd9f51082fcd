/*
 * Sets up crash reporting as soon as the application attaches its base context, sending JSON
 * reports with the bibleText zip attached by HTTP POST, and lets other code add timestamped events
 * as custom report data.
 */
package org.zendalin.blb;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.zendalin.blb.BuildConfig;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class BLBAcraApplication extends Application {

    public static void logEvent(String eventName) {
        // The key embeds the current time in milliseconds so repeated events do not overwrite each
        // other; two events in the same millisecond share a key, and only the later one is kept.
        ACRA.getErrorReporter().putCustomData("Event at " + System.currentTimeMillis(), eventName);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Init runs here rather than in onCreate so that errors later in startup are already
        // captured; reports time out after 5 s to connect or 20 s on the socket, timed-out reports
        // are kept, and dev-mode builds send too.
        ACRA.init(this, new CoreConfigurationBuilder()
                .withBuildConfigClass(BuildConfig.class)
                .withReportFormat(StringFormat.JSON)
                .withAttachmentUriProvider(AcraAttatchmentProvider.class)
                .withPluginConfigurations(new HttpSenderConfigurationBuilder()
                        .withUri(getString(R.string.acra_report_uri))
                        .withHttpMethod(HttpSender.Method.POST)
                        .withConnectionTimeout(5000)
                        .withSocketTimeout(20000)
                        .withDropReportsOnTimeout(false)
                        .withCompress(false)
                        .build()
                )
                .withSendReportsInDevMode(true),
                true
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();


    }


}
