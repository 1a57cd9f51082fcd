/*
 * WebViewClient shared by four screens, with mode selecting how the host fragment is cast and how
 * a tapped link is handled. The about and help screens hand every link to an external app. The
 * commentary screen loads its own paths itself and sends https links outside. The verse-tap view
 * reloads same-host links itself and sends other hosts outside. Every branch returns true, so the
 * WebView itself never follows a link.
 */
package app.reader;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import org.zendalin.blb.VerseTapViewFragment;

public final class LinkInterceptClient extends WebViewClient {
    /**
     * Mode 0 is about, 1 commentary, 2 help and anything else the verse-tap view. host must be the
     * matching fragment type, or the cast fails with ClassCastException.
     */
    public final int mode;
    public final Fragment host;

    public LinkInterceptClient(int mode, Fragment host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0:
                final Uri uri0 = request.getUrl();
                final Intent intent0 = new Intent(Intent.ACTION_VIEW, uri0);
                final AboutFragment about = (AboutFragment) host;
                // The intent is started only when some app can handle it; otherwise the tap does
                // nothing.
                if (intent0.resolveActivity(about.activity.getPackageManager()) != null) {
                    about.startActivity(intent0);
                }
                return true;
            case 1:
                final Uri uri1 = request.getUrl();
                final CommentaryFragment3 commentary = (CommentaryFragment3) host;
                // A link that is not https is a commentary path (a section file name), opened here.
                if (!"https".equals(uri1.getScheme())) {
                    commentary.maxVerse = commentary.currentVerse;
                    // The activity's baseUrl is replaced with "/" and the whole string is
                    // lowercased, so a link starting with baseUrl becomes a lowercase path
                    // beginning with "/".
                    new CommentaryFragment2(commentary, uri1.toString().replace(commentary.activity.baseUrl, "/").toLowerCase()).n0();
                }
                // Only https links leave the commentary.
                if ("https".equals(uri1.getScheme())) {
                    final Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                    if (intent1.resolveActivity(commentary.activity.getPackageManager()) != null) {
                        commentary.startActivity(intent1);
                    }
                }
                return true;
            case 2:
                final Uri uri2 = request.getUrl();
                final Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                final HelpFragment help = (HelpFragment) host;
                if (intent2.resolveActivity(help.activity.getPackageManager()) != null) {
                    help.startActivity(intent2);
                }
                return true;
            default:
                final Uri uri3 = request.getUrl();
                final VerseTapViewFragment dailyView = (VerseTapViewFragment) host;
                // apkHostname's scheme and host decide which links stay in this view.
                final Uri hostName = Uri.parse(dailyView.apkHostname);

                // A link whose scheme differs from apkHostname's is neither loaded nor opened.
                if (Objects.equals(hostName.getScheme(), uri3.getScheme())) {
                    if (Objects.equals(hostName.getHost(), uri3.getHost())) {
                        dailyView.historyCount = dailyView.historyIndex;
                        new BibleHtmlTask(dailyView, uri3.toString()).n0();
                    } else {
                        final Intent intent3 = new Intent(Intent.ACTION_VIEW, uri3);
                        if (intent3.resolveActivity(dailyView.activity.getPackageManager()) != null) {
                            dailyView.startActivity(intent3);
                        }
                    }
                }
                return true;
        }
    }
}
