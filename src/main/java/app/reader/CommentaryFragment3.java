/*
 * Fragment that shows a commentary section in a web view, with back, forward and top buttons tied
 * to a verse position. onCreate takes the section file, author and directory from the arguments
 * and the version and theme from preferences. It takes the host, fetch and session values from the
 * saved state if there is one, otherwise from the activity session, and onSaveInstanceState writes
 * those three values back. onCreateView builds the web view and loads the text only the first
 * time. updateButtonStates keeps the buttons and the registered back callback in step with
 * currentVerse and maxVerse.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BaseBundle;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.binding.WebViewBinding;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public class CommentaryFragment3 extends Fragment {
    public String sectionFilename, authorName, directoryName,
            apkHostname, fetchCommentariesValue, sectionId;
    public BibleReaderActivity activity;
    public FirebaseAnalytics analytics;
    public WebView webView;
    public WebViewBinding binding;
    public BibleDatabase commentaryStore;
    public boolean darkTheme = false;
    public int currentVerse = 0;
    public int maxVerse = 0;
    public String bibleVersion = "kjv";
    public Context context;

    /**
     * One listener instance is shared by the back, forward and top buttons, which are wired up in
     * onCreateView.
     */
    public final com.google.android.material.datepicker.l_2 clickListener = new com.google.android.material.datepicker.l_2(6, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting the arguments passed to this fragment
        BaseBundle bundle = getArguments();
        activity = (BibleReaderActivity) getActivity();
        context = activity.getApplicationContext();
        HistoryManager.getInstance(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        commentaryStore = BibleDatabase.getInstance(context, "commentaries");
        if (bundle != null) {
            sectionFilename = bundle.getString("SECTION_FILENAME");
            authorName = bundle.getString("AUTHOR_NAME");
            directoryName = bundle.getString("DIRECTORY_NAME");

        } else {
            Log.e("COMM_AUTHOR_TEXT_VIEW", "No arguments passed to constructor!");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // The stored version, or "kjv" when none is stored, is lower-cased, so a stored "ESV"
        // becomes "esv".
        bibleVersion = prefs.getString("BIBLE_VERSION_01", bibleVersion).toLowerCase();
        darkTheme = prefs.getBoolean("DARK_THEME", false);
        analytics = activity.getAnalytics();

        // Saved state is preferred after recreation. On a first creation the three values come
        // from the activity session instead.
        if(savedInstanceState!=null) {
            apkHostname = savedInstanceState.getString("apkHostname");
            fetchCommentariesValue = savedInstanceState.getString("fetchCommentaries");
            sectionId = savedInstanceState.getString("sID");
        } else{
            apkHostname = (String) activity.getSessionValue("apkHostname");
            fetchCommentariesValue = (String) activity.getSessionValue("fetchCommentaries");
            sectionId = (String) activity.getSessionValue("sID");
        }
        // Listen for device-pane back button presses here
        this.requireActivity().getOnBackPressedDispatcher()
              .addCallback(this, backCallback);
    }

    /**
     * Created with the fragment, so it already exists when onCreate registers it with this
     * fragment as lifecycle owner. updateButtonStates turns it on and off together with the back
     * button.
     */
    public final androidx.fragment.app.j0 backCallback =
        new androidx.fragment.app.j0(2, this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.buildActionBar(R.drawable.ic_text_comms, authorName, R.drawable.ic_left_arrow);
        // The WebView is kept when the view is recreated, so the commentary loads only once. Later
        // calls reuse it and only reapply the background and the button listeners.
        if(webView==null) {
            binding = WebViewBinding.inflate(inflater, container);
            webView = (WebView) binding.webView;
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            webView.setWebViewClient(new LinkInterceptClient(1, this));
            webView.addJavascriptInterface(new ScriptBridge(this), "Android");

            // Show commentary text
            new CommentaryFragment2(this, sectionFilename).n0();
        }
        // Transparent background
        webView.setBackgroundColor(Color.TRANSPARENT);

        View backButton = binding.histBackButton;
        backButton.setOnClickListener(clickListener);
        ((ImageView) binding.histForwardButton).setOnClickListener(clickListener);
        ((ImageView) binding.histTopButton).setOnClickListener(clickListener);
        return (SlidingUpPanelLayout) binding.root;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keep these values when the fragment is recreated
        outState.putString("apkHostname", apkHostname);
        outState.putString("fetchCommentaries", fetchCommentariesValue);
        outState.putString("sID", sectionId);
    }

    /**
     * Back is enabled only past the first position and forward only before the last. With
     * currentVerse 1 and maxVerse 3, back is grey and disabled while forward is white and enabled;
     * at 3 of 3 the states are reversed.
     */
    public final void updateButtonStates() {
        if(currentVerse>1) {
            binding.histBackButton.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
            binding.histBackButton.setEnabled(true);
            // A disabled callback is skipped by the back-pressed dispatcher, so this fragment
            // catches the system back press only while there is an earlier position to go to.
            backCallback.setEnabled(true);
        } else {
            binding.histBackButton.setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
            binding.histBackButton.setEnabled(false);
            backCallback.setEnabled(false);
        }

        if(currentVerse< maxVerse) {
            ((ImageView) binding.histForwardButton).setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
            ((ImageView) binding.histForwardButton).setEnabled(true);
        } else {
            ((ImageView) binding.histForwardButton).setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
            ((ImageView) binding.histForwardButton).setEnabled(false);
        }
    }
}
