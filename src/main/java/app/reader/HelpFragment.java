/*
 * Shows the bundled help page in a WebView inside the activity's shared layout. onCreate caches
 * the activity, the app context, a base URL in the files directory and the dark theme preference.
 * onCreateView sets up the WebView, hides the audio control, disables the sliding panel, then
 * reads html/help01.html from assets and loads it, adding the dark class when set. onResume
 * refreshes the activity UI and logs analytics events.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.binding.DbrpWebViewBinding;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import app.util.BundleFactory;

public class HelpFragment extends androidx.fragment.app.Fragment {

    public BibleReaderActivity activity;
    public Context context;
    public String baseUrl;
    public boolean darkTheme = false;

    public final LinkInterceptClient webViewClient = new LinkInterceptClient(2, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BibleReaderActivity) getActivity();
        context = activity.getApplicationContext();

        // Get user preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Relative links in the help HTML resolve against html/ in the app files directory, not
        // against the asset folder the page is read from.
        baseUrl = "file://" + activity.getFilesDir().getPath() + "/html/";

        // Set theme preference
        darkTheme = pref.getBoolean("DARK_THEME", darkTheme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final DbrpWebViewBinding binding = DbrpWebViewBinding.inflate(inflater, container);

        activity.createActionBar(R.drawable.ic_help_300, R.drawable.ic_home, R.string.help);

        SlidingUpPanelLayout view = (SlidingUpPanelLayout) binding.rootView;

        final WebView webView = (WebView) binding.viewG;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(webViewClient);
        // A background color of 0 is fully transparent, so the layout shows through.
        webView.setBackgroundColor(0);

        view.findViewById(R.id.audioBible).setVisibility(View.GONE);
        view.findViewById(R.id.slidingUpPanelLayout).setEnabled(false);
        view.findViewById(R.id.histTopButton).setOnClickListener(new ViewClickListener(webView, 1));

        String htmlData = "";

        try {
            // If reading fails, an empty page is loaded.
            htmlData = loadHelpHtml();
        } catch (IOException ignored) {
        }

        if (darkTheme) {
            htmlData = htmlData.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
        }

        webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "utf-8", null);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        activity.refreshUi();

        FirebaseAnalytics analytics = activity.getAnalytics();
        Bundle bundle = BundleFactory.of("screen_name", "HELP_BLB", "screen_class", "HELP_BLB");
        analytics.logEvent("SCREEN_VIEW", bundle);

        // The same bundle is reused for the second event.
        analytics.logEvent("HELP_BLB", bundle);
    }

    public final String loadHelpHtml() throws IOException {
        InputStream ips = context.getAssets().open("html/help01.html");
        BufferedReader reader = new BufferedReader(new InputStreamReader(ips));

        StringBuilder content = new StringBuilder();
        String line;

        // readLine strips line endings and none are added back, so the page becomes a single line
        // and text split across lines is joined without a space.
        while ((line = reader.readLine()) != null) {
            content.append(line);
        }

        ips.close();
        reader.close();

        return content.toString();
    }
}
