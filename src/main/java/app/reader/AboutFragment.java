package app.reader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.SplashMe;

import app.util.BundleFactory;

/**
 * A fragment that renders the bundled about.html page in a web view and lets the page's script
 * call back into the app.
 */
public class AboutFragment extends androidx.fragment.app.Fragment {
	public	BibleReaderActivity	activity;
	public	Context	context;

	// web interface stuff
	public		String		baseUrl;
	public final LinkInterceptClient webClient = new LinkInterceptClient(0, this);
	public boolean darkTheme = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (BibleReaderActivity) getActivity();

		context = activity.getApplicationContext();
		SharedPreferences	pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Relative links in the page resolve against this folder, not against the asset the HTML
		// is read from.
		baseUrl = "file://"+activity.getFilesDir().getPath()+"/html/";

		// dark theme
		darkTheme = pref.getBoolean("DARK_THEME", darkTheme);

		FirebaseAnalytics	firebaseAnalytics = activity.getAnalytics();
		final Bundle params = BundleFactory.of("screen_name", "ABOUT_BLB", "screen_class", "ABOUT_BLB");
		firebaseAnalytics.logEvent("SCREEN_VIEW", params);
		firebaseAnalytics.logEvent("ABOUT_BLB", params);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String		sID = (String)activity.getSessionValue("sID");
		String		daPackageVersionName = (String)activity.getSessionValue("packageVersionName");

		// main content layout and title bar
		RelativeLayout layout = (RelativeLayout)container.findViewById(R.id.blank_maincontent);
		activity.createActionBar(R.drawable.ic_action_about_2_300, R.drawable.ic_home, R.string.about);

		// listen for layout changes of the main content
		ViewTreeObserver vto = layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new LayoutListener(this, layout));

		// our about view
		View aboutView = inflater.inflate(R.layout.dbrp_web_view, container, false);

		// The about page is a web view and it uses an interface to interface to java
		WebView webView = (WebView)aboutView.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		// our own web view client
		webView.setWebViewClient(webClient);

		// Page script reaches the JsBridge methods through the global name Android, for example
		// Android.rateMyApp().
		webView.addJavascriptInterface(new JsBridge(), "Android");

		// transparent background, the defaut was a white background
		webView.setBackgroundColor(Color.TRANSPARENT);

		// audio bible buttons not part of this page
		aboutView.findViewById(R.id.audioBible).setVisibility(View.GONE);
		// disable the sliding panel
		aboutView.findViewById(R.id.slidingUpPanelLayout).setEnabled(false);

		// scroll to top button
		View scrollTopButton = aboutView.findViewById(R.id.histTopButton);
		scrollTopButton.setOnClickListener(new ScrollToTopListener(webView, 0));

		// If the asset can't be read, the web view shows a blank page.
		String		aboutHtmlText = "";		// assume that html file is empty
		try {
			aboutHtmlText = loadAboutHtml();
		} catch (IOException e) {
			// do nothing, just use empty string as default
		}
		// String.replace throws NullPointerException on a null replacement, so both app values
		// must be set before this view is built. Each placeholder is replaced everywhere it
		// occurs.
		aboutHtmlText = aboutHtmlText.replace("<!-- APP_VERSION -->", daPackageVersionName);
		aboutHtmlText = aboutHtmlText.replace("<!-- BUNDLE_ID -->", sID);

		// do we apply the dark theme ?
		if (darkTheme) {
			// This matches only this exact body tag text; any other spelling in the file leaves
			// the page in the light theme.
			aboutHtmlText = aboutHtmlText.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
		}

		webView.loadDataWithBaseURL(baseUrl, aboutHtmlText, "text/html", "utf-8", null);

		return(aboutView);
	}

	/*
	 ** interface for the web page to call tab specific methods
	 */
	public class JsBridge {
		@JavascriptInterface
		public void prefacePopup(final String versionID, final String bookCode) {
			// Bridge methods are called off the UI thread, so the dialog is built on it.
			activity.runOnUiThread(() -> showPrefacePopup(versionID, bookCode));
		}

		private void showPrefacePopup(String versionID, String bookCode) {
			new PrefaceDialog(activity, versionID, bookCode);
		}

		/*
		 ** show the application in the Google Play Store
		 */
		@JavascriptInterface
		public void rateMyApp() {
			// Show the app page in the Google Play Store
			Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
			// open the store page in its own task, kept out of the history
			goToMarket.addFlags (Intent.FLAG_ACTIVITY_NO_HISTORY |
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TASK |
							Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			// Without an app for the market scheme, fall back to the store web page.
			try {
				startActivity(goToMarket);
			}
			catch (ActivityNotFoundException e) {
				// the market activity is not installed
				startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + activity
																													.getPackageName())));
			}
		}

		/**
		 * Display the Splash Screen
		 */
		@JavascriptInterface
		public void showSplashScreen() {
			// Show the splash screen
			Intent splashIntent = new Intent(activity, SplashMe.class);
			startActivity(splashIntent);
		}
	}

	public final String		loadAboutHtml() throws IOException {
		AssetManager	am;

		am = context.getAssets();

		InputStream providerFile = am.open("html/about.html");

		BufferedReader r = new BufferedReader(new InputStreamReader(providerFile));
		StringBuilder total = new StringBuilder();
		String line;
		// readLine drops line breaks, so the page arrives as one line. A placeholder or body tag
		// split over two lines in the file will no longer match the replacements below.
		while ((line = r.readLine()) != null) {
			total.append(line);
		}

		providerFile.close();
		r.close();

		return(total.toString());
	}
}
