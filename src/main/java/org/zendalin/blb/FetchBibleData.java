/*
 * Fetches text from the URL and session id carried in an intent's extras, loads it into a
 * BibleData and returns it through the caller's PendingIntent. The reply uses code 0 with the data
 * on success, 1 for a malformed URL and 2 for any other failure.
 */
package org.zendalin.blb;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import java.net.MalformedURLException;

import app.network.ApiClient;

public class FetchBibleData extends IntentService {
    private static final String TAG = FetchBibleData.class.getSimpleName();
    /**
     * The same instance is loaded and sent for every handled intent.
     */
    private final BibleData bibleData = new BibleData();

    public FetchBibleData() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        PendingIntent reply = intent.getParcelableExtra("PENDING_RESULT_EXTRA");
        // Without a reply target no result can be delivered, so the intent is dropped before any
        // fetch.
        if (reply == null) {
            return;
        }
        try {
            String data = ApiClient.fetch(intent.getStringExtra("URL_LINK"), null,
                    intent.getStringExtra("URL_SID"));
            bibleData.load(data);
            Intent result = new Intent();
            result.putExtra("RESULT_EXTRA", bibleData);
            reply.send(this, 0, result);
        } catch (MalformedURLException exc) {
            try {
                reply.send(1);
            } catch (PendingIntent.CanceledException e) {
                /* the receiver no longer accepts results */
            }
        } catch (Exception exc) {
            try {
                reply.send(2);
            } catch (PendingIntent.CanceledException e) {
                /* the receiver no longer accepts results */
            }
        }
    }
}
