/*
 * Activity that handles an incoming link by looking up its scheme, then its host, in the nested
 * maps of UriRoutes. On a match it passes the path, the host and the matched inner map to a
 * DataResetFragment. An intent without link data closes the activity at once.
 */
package org.zendalin.blb;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import app.reader.UriRoutes;
import app.reader.DataResetFragment;

public class URIHandler extends Activity {
    public String lastPath;
    public AlertDialog dialog = null;

    public final String[] databaseNames = {"niosh", "kjv", "csb", "tsk", "blbFootnotes", "ReadingPlans", "blbPericope"};
    public final String[] assetDirectories = {"bibleText", "highlights", "history", "favorites", "notes", "notifications", "commentaries"};
    public final String[] userDataDirectories = {"highlights", "history", "favorites", "notes"};
    /**
     * Built with this activity while the activity object itself is being constructed, before
     * onCreate runs.
     */
    public final UriRoutes uriRoutes = new UriRoutes(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final Uri data = this.getIntent().getData();
        setContentView(R.layout.splash);
        if (data != null) {
            final String scheme = data.getScheme();
            final String host = data.getHost();
            final String path = data.getPath();

            // UriRoutes is used here as a raw HashMap keyed by scheme, whose values are maps keyed
            // by host.
            final HashMap uriRoutes = this.uriRoutes;
            if (uriRoutes.containsKey(scheme)) {
                final HashMap pathMap = (HashMap) uriRoutes.get(scheme);
                // If either lookup misses, nothing further happens and the activity stays open on
                // the splash layout.
                if (pathMap != null && pathMap.containsKey(host)) {
                    final HashMap dispatcher = (HashMap) pathMap.get(host);
                    new DataResetFragment(this, path, host, dispatcher).n0();
                }
            }
        } else {
            this.finish();
        }
    }
}
