/*
 * Shows one study resource (interlinear, translations, cross references, commentaries,
 * dictionaries or audio commentaries) for a tapped verse in a WebView inside a sliding panel, and
 * replaces the action bar's view with its own bar while it is shown. onCreate reads the Bible id,
 * resource type and version from the arguments, display settings from default preferences, and the
 * host and path strings from the saved state or the activity's session. onCreateView builds the
 * WebView once and then calls either loadLink or loadContent; both reset the history counters and
 * build a URL from apkHostname, which must already be set. Page script calls back through the
 * inner bridge class, whose methods hand their work to the UI thread.
 */
package org.zendalin.blb;

import app.binding.WebViewBinding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.j0;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.ui.PlayerControlView;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.material.datepicker.l_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import app.reader.ActionClickListener;
import app.reader.ActionRunnable;
import app.reader.AudioPlayerControls;
import app.reader.BibleDatabase;
import app.reader.BibleHtmlTask;
import app.reader.BibleViewModal;
import app.reader.HistoryManager;
import app.reader.JsBibleBridge;
import app.reader.LinkInterceptClient;
import app.reader.VerseLocation;
import app.reader.VerseTapContentLoader;

/**
 * Holds all state in public fields so the listeners, loaders and bridge objects created here can
 * read and change it.
 */
public class VerseTapViewFragment extends Fragment {
    public Context context;
    public BibleReaderActivity activity;
    public HistoryManager historyManager;
    public VerseLocation verseLocation;
    /**
     * Used when no Bible id argument is given; onCreate replaces it whenever arguments are
     * present.
     */
    public int bibleId = 1001;
    public int resourceType = 0;
    public int fontSize;
    public int lineHeight;
    // Position in the page history and number of pages in it
    public int historyIndex = 0;
    public int historyCount = 0;
    /**
     * Indexed by resourceType (0 to 5); loadLink uses the entry as a link prefix and loadContent
     * sends it as the rt query value, so the order must match those type numbers.
     */
    public final String[] resourceTypes = {"Interlinear", "Translations", "TSK", "Commentaries", "Dictionaries", "AudioComms"};
    public String bibleVersion = "kjv";
    public String apkHostname;
    public String audioResources;
    public String content;
    public String fetchResources;
    public String sid;
    public String htmlPath;
    public String historyLink;
    public boolean historyChase;
    public boolean darkTheme = false;
    public boolean redLetter = true;
    public boolean openDyslexic = false;
    public WebViewBinding binding;
    public WebView webView;
    public AudioPlayerControls audioPlayerControls;
    public PlayerControlView playerControlView;
    public final l_2 clickListener = new l_2(8, this);
    public VerseTapContentLoader contentLoader;
    public BibleHtmlTask htmlTask;
    public FirebaseAnalytics firebaseAnalytics;
    public final j0 backPressedCallback = new j0(4, this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle2 = getArguments();
        activity = (BibleReaderActivity) getActivity();
        context = activity.getApplicationContext();
        historyManager = HistoryManager.getInstance(context);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Base file URL for HTML pages stored under the app's private files directory.
        htmlPath = "file://" + getActivity().getFilesDir().getPath() + "/html/";
        if (bundle2 != null) {
            bibleId = bundle2.getInt("BIBLE_ID");
            resourceType = bundle2.getInt("RESOURCE_TYPE");
            bibleVersion = bundle2.getString("BIBLE_VERSION");
            historyChase = bundle2.getBoolean("HISTORY_CHASE");
            historyLink = bundle2.getString("HISTORY_LINK");
        } else {
            Log.e("VERSE_TAP_VIEW", "No arguments passed to constructor!");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        verseLocation = new VerseLocation(bibleId);
        redLetter = defaultSharedPreferences.getBoolean("RED_LETTER", true);
        darkTheme = defaultSharedPreferences.getBoolean("DARK_THEME", false);
        fontSize = defaultSharedPreferences.getInt("FONT_SIZE", 110);
        lineHeight = defaultSharedPreferences.getInt("LINE_HEIGHT", 140);
        openDyslexic = defaultSharedPreferences.getBoolean("OPEN_DYSLEXIC", false);
        firebaseAnalytics = activity.getAnalytics();
        // An id that VerseLocation marks invalid falls back to location 1, 1, 1, the same rule
        // setBibleId uses.
        if (verseLocation.invalid) {
            verseLocation = new VerseLocation(1, 1, 1);
        }
        // A restored fragment takes the host and path strings from its saved state, which
        // onSaveInstanceState writes under the same keys; a new fragment reads them from the
        // activity's session.
        if (bundle != null) {
            apkHostname = bundle.getString("apkHostname");
            audioResources = bundle.getString("audioResources");
            fetchResources = bundle.getString("fetchResources");
            content = bundle.getString("content");
            sid = bundle.getString("sID");
        } else {
            apkHostname = (String) activity.getSessionValue("apkHostname");
            audioResources = (String) activity.getSessionValue("audioResources");
            fetchResources = (String) activity.getSessionValue("fetchResources");
            content = (String) activity.getSessionValue("content");
            sid = (String) activity.getSessionValue("sID");
        }
        // Registered with this fragment as owner, so the callback goes away with it;
        // updateNavButtons turns it on only when an earlier history page exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.vt_actionbar, viewGroup, false);
        int i = R.id.abs_cancel;
        if (((ImageView) c4_2.w(inflate, R.id.abs_cancel)) != null) {
            i = R.id.abs_sld_menu;
            if (((ImageView) c4_2.w(inflate, R.id.abs_sld_menu)) != null) {
                i = R.id.abs_vt_drawer;
                if (((ImageView) c4_2.w(inflate, R.id.abs_vt_drawer)) != null) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                    // Show the bar centered as the action bar's custom view
                    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1);
                    layoutParams.gravity = 17;
                    ActionBar actionBar = activity.actionBar;
                    constraintLayout.setLayoutParams(layoutParams);
                    actionBar.setCustomView(constraintLayout);
                    // The WebView is created only on the first call, so a view rebuilt later, for
                    // example on return from the back stack, keeps the page already loaded and
                    // does not fetch it again.
                    if (webView == null) {
                        binding = WebViewBinding.inflate(layoutInflater, viewGroup);
                        ((SlidingUpPanelLayout) binding.slidingPanel).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        ((SlidingUpPanelLayout) binding.slidingPanel).setFadeOnClickListener(new ActionClickListener(0, this));
                        ((SlidingUpPanelLayout) binding.slidingPanel).setDragView(binding.audioBibleButton);
                        webView = (WebView) binding.webView;
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setWebViewClient(new LinkInterceptClient(3, this));
                        // Page script reaches the bridge as the global object named Android; it
                        // receives the version and location as they stand at this moment.
                        webView.addJavascriptInterface(new verseTapJsInterface(activity, bibleVersion, verseLocation), "Android");
                        // A history link opens that exact page; otherwise the page is built from
                        // the current type, version and Bible id.
                        if (historyChase) {
                            loadLink(historyLink);
                        } else {
                            loadContent();
                        }
                    }
                    // A transparent background lets the theme show through before the page paints.
                    webView.setBackgroundColor(0);
                    binding.histBackButton.setOnClickListener(clickListener);
                    ((ImageView) binding.histForwardButton).setOnClickListener(clickListener);
                    ((ImageView) binding.histTopButton).setOnClickListener(clickListener);
                    // Listeners are attached on every call because a new view may hold new button
                    // objects, even when the WebView is reused.
                    return (SlidingUpPanelLayout) binding.root;
                }
            }
        }
        // Reached only when one of the three action bar image views is missing from the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroy() {
        // Detaches both player views from the shared player and stops loaders that are still
        // running, so nothing keeps referring to this fragment after it is destroyed.
        super.onDestroy();
        if (audioPlayerControls != null) {
            audioPlayerControls.setPlayer(null);
        }
        if (playerControlView != null) {
            playerControlView.setPlayer(null);
        }
        // The loader's executor is stopped only if it has not been shut down yet.
        if (contentLoader != null && !((ExecutorService) contentLoader.s).isShutdown()) {
            contentLoader.B0();
        }
        if (htmlTask != null && !((ExecutorService) htmlTask.s).isShutdown()) {
            htmlTask.B0();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putString("apkHostname", apkHostname);
        bundle.putString("audioResources", audioResources);
        bundle.putString("fetchResources", fetchResources);
        bundle.putString("content", content);
        bundle.putString("sID", sid);
    }

    /**
     * Bridge for script in this page; it adds a verse popup, a video launch and audio playback to
     * the base bridge.
     */
    public class verseTapJsInterface extends JsBibleBridge {
        public verseTapJsInterface(BibleReaderActivity bibleReaderActivity, String str, VerseLocation verseLocation) {
            super(bibleReaderActivity, str, verseLocation);
        }

        // Entry point for the runnable posted by scriptDivPopup
        public static void dispatchScriptDivPopup(verseTapJsInterface jsInterface, String str, int i, int i2, int i3, VerseLocation verseLocation) {
            jsInterface.showScriptDivPopup(str, i, i2, i3, verseLocation);
        }

        @JavascriptInterface
        public void scriptDivPopup(String str, int i, int i2, int i3) {
            // The third number is the Bible id of the verse shown in the popup.
            VerseLocation verseLocation = new VerseLocation(i2);
            // Script interface calls arrive on a WebView background thread, so the popup is posted
            // to the UI thread and its arguments travel in the runnable.
            VerseTapViewFragment.this.activity.runOnUiThread(new ActionRunnable(this, str, i, i2, i3, verseLocation, 4));
        }

        private void showScriptDivPopup(String str, int i, int i2, int i3, VerseLocation verseLocation) {
            BibleReaderActivity readerActivity = VerseTapViewFragment.this.activity;
            // The popup gets its own bridge for the popup's verse, not this fragment's bridge.
            new BibleViewModal(readerActivity, str, i, i2, i3, new JsBibleBridge(readerActivity, str, verseLocation));
        }

        @JavascriptInterface
        public void playVideo(String str, String str2, String str3, int i, String str4) {
            // Opens the YouTube video whose id is the last argument through a VIEW intent; the
            // other arguments do not affect the URI.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:" + str4));
            VerseTapViewFragment.this.startActivity(intent);
        }

        @JavascriptInterface
        public void playAudio(String str, String str2, String str3, int i, int i2, int i3, int i4, int i5) {
            // Everything that touches the player, analytics and views runs on the UI thread.
            VerseTapViewFragment.this.activity.runOnUiThread(() -> {
                VerseTapViewFragment fragment = VerseTapViewFragment.this;
                String str5 = str2;
                String str6;
                try {
                    // Names arrive URL encoded; if decoding fails the raw text is kept, and if
                    // only the second decode fails the first result stays decoded.
                    str5 = URLDecoder.decode(str2, "UTF-8");
                    str6 = URLDecoder.decode(str3, "UTF-8");
                } catch (UnsupportedEncodingException unused) {
                    str6 = str3;
                }
                // Points at artwork bundled in the app's drawable resources.
                Uri parse = Uri.parse("android.resource://" + fragment.activity.getPackageName() + "/" + R.drawable.audio_artwork);
                Bundle bundle = new Bundle();
                ArrayList<MediaItem> categoryNames = new ArrayList<>();
                // The ids go into the item's extras so the player can tell which author,
                // commentary, section and content is playing.
                bundle.putInt("AUTHOR_ID", i4);
                bundle.putInt("COMM_ID", i3);
                bundle.putInt("SECTION_ID", i2);
                bundle.putInt("CONTENT_ID", i5);
                bundle.putString("AUTHOR_NAME", str5);
                MediaMetadata.Builder mediaItemBuilder = new MediaMetadata.Builder();
                mediaItemBuilder.setTrackNumber(1);
                mediaItemBuilder.setTitle(str6);
                mediaItemBuilder.setSubtitle(str6);
                mediaItemBuilder.setArtist(str5);
                mediaItemBuilder.setExtras(bundle);
                mediaItemBuilder.setAlbumTitle(str5);
                mediaItemBuilder.setArtworkUri(parse);
                MediaMetadata mediaMetadata = mediaItemBuilder.build();
                // For example, with bibleVersion kjv, verse 1001 and content 7, the query is
                // ?type=audioComm&directPlay=true&t=kjv&bid=1001&cid=7 after the host and fetch
                // path.
                String str7 = fragment.apkHostname + fragment.fetchResources + "?type=audioComm" + "&directPlay=true" + "&t=" + fragment.bibleVersion + "&bid=" + fragment.verseLocation.verse + "&cid=" + i5;
                categoryNames.add(new MediaItem.Builder().setUri(str7).setMediaMetadata(mediaMetadata).build());
                // Replaces the queue with this single item; the flag is the second argument to
                // AudioPlayerControls.setQueue.
                fragment.audioPlayerControls.setQueue(categoryNames, true);
                Bundle bundle2 = new Bundle();
                bundle2.putString("AUTHOR_AUDIO", String.valueOf(i5));
                fragment.firebaseAnalytics.logEvent("VERSE_TAP_VIEW", bundle2);
                // Shows the audio button and expands the panel so the player controls are in view.
                fragment.binding.audioBibleButton.setVisibility(0);
                ((SlidingUpPanelLayout) fragment.binding.slidingPanel).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            });
        }
    }

    // Enables the back and forward buttons according to the history position
    public final void updateNavButtons() {
        // A white filter (-1) marks an active button and a gray one (-7829368) an inactive one;
        // back needs historyIndex above 1, so with index 1 and count 3 back is off and forward is
        // on.
        if (historyIndex > 1) {
            binding.histBackButton.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
            binding.histBackButton.setEnabled(true);
            // System back is handled here only while an earlier page exists, otherwise it goes to
            // the normal back handling.
            backPressedCallback.setEnabled(true);
        } else {
            binding.histBackButton.setColorFilter(-7829368, PorterDuff.Mode.SRC_ATOP);
            binding.histBackButton.setEnabled(false);
            backPressedCallback.setEnabled(false);
        }
        if (historyIndex < historyCount) {
            ((ImageView) binding.histForwardButton).setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
            ((ImageView) binding.histForwardButton).setEnabled(true);
            return;
        }
        ((ImageView) binding.histForwardButton).setColorFilter(-7829368, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) binding.histForwardButton).setEnabled(false);
    }

    /**
     * Loads a link from a page: the prefix made of the current type name and the fixed host path
     * is removed, and the rest is appended to apkHostname.
     */
    public final void loadLink(String str) {
        // Turn the in-page link into a path on the content host
        String replace = str.replace(resourceTypes[resourceType] + "://reader.example/apk/", "");
        String str2 = apkHostname + replace;
        int i = resourceType;
        // History buttons show for types 0, 3 and 4 and are hidden for 1, 2 and 5; INVISIBLE keeps
        // their space in the layout.
        if (i == 0) {
            binding.histBackButton.setVisibility(View.VISIBLE);
            ((ImageView) binding.histForwardButton).setVisibility(View.VISIBLE);
        } else if (i != 1 && i != 2) {
            if (i == 3 || i == 4) {
                binding.histBackButton.setVisibility(View.VISIBLE);
                ((ImageView) binding.histForwardButton).setVisibility(View.VISIBLE);
            } else if (i == 5) {
                binding.histBackButton.setVisibility(View.INVISIBLE);
                ((ImageView) binding.histForwardButton).setVisibility(View.INVISIBLE);
            }
        } else {
            binding.histBackButton.setVisibility(View.INVISIBLE);
            ((ImageView) binding.histForwardButton).setVisibility(View.INVISIBLE);
        }
        activity.applyTheme(webView, darkTheme);
        // A new link starts a fresh history, so both counters go back to zero before the task is
        // created.
        historyIndex = 0;
        historyCount = 0;
        htmlTask = new BibleHtmlTask(this, str2);
        htmlTask.n0();
    }

    /**
     * Builds and loads the main page for the current resource type, version and Bible id.
     */
    public final void loadContent() {
        ((SlidingUpPanelLayout) binding.slidingPanel).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Type 5 plays audio commentaries, so the Bible view's player is released and this
        // fragment's controls are attached to the activity's shared player.
        if (resourceType == 5) {
            BibleView bibleView = (BibleView) activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
            if (bibleView != null) {
                bibleView.releasePlayer();
            }
            // A view rebuilt from the back stack, or a reload, first detaches the earlier controls.
            if (audioPlayerControls != null) {
                audioPlayerControls.setPlayer(null);
            }
            if (playerControlView != null) {
                playerControlView.setPlayer(null);
            }
            // The controls are rebuilt every time the content is loaded, so they always point at
            // the current view's player widget.
            playerControlView = (PlayerControlView) binding.audioPlayer;
            playerControlView.setPlayer(activity.audioPlayer);
            audioPlayerControls = new AudioPlayerControls(context, firebaseAnalytics, playerControlView);
            audioPlayerControls.setPlayer(activity.audioPlayer);
        }
        // Same visibility rule as in loadLink; 0 is VISIBLE and 4 is INVISIBLE.
        int i = resourceType;
        if (i == 0) {
            binding.histBackButton.setVisibility(0);
            ((ImageView) binding.histForwardButton).setVisibility(0);
        } else if (i != 1 && i != 2) {
            if (i == 3 || i == 4) {
                binding.histBackButton.setVisibility(0);
                ((ImageView) binding.histForwardButton).setVisibility(0);
            } else if (i == 5) {
                binding.histBackButton.setVisibility(4);
                ((ImageView) binding.histForwardButton).setVisibility(4);
            }
        } else {
            binding.histBackButton.setVisibility(4);
            ((ImageView) binding.histForwardButton).setVisibility(4);
        }
        activity.applyTheme(webView, darkTheme);
        historyIndex = 0;
        historyCount = 0;
        // Closes the sliding menu if it is open, so the new content is not hidden behind it.
        if (((SlidingMenu) activity.slidingMenu).isMenuShowing()) {
            activity.toggleMenu();
        }
        // Type 2 pages are built by their own loader and no URL is made here.
        if (resourceType == 2) {
            contentLoader = new VerseTapContentLoader(this);
            contentLoader.n0();
            return;
        }
        // A combined version name holds one part per testament
        String version = bibleVersion.contains("_") ? bibleVersion.split("_")[verseLocation.testament - 1] : bibleVersion;
        // For example, kjv with Bible id 1001 and type 3 gives the content path with
        // ?t=kjv&bid=1001&rt=Commentaries.
        String str = apkHostname + content + "?t=" + version + "&bid=" + bibleId + "&rt=" + resourceTypes[resourceType];
        // For translations, the short names of all versions in the local database are sent as
        // tOrder, joined with commas in cursor order.
        if (resourceType == 1) {
            BibleDatabase bibleDatabase = BibleDatabase.getInstance(context, "bibleText");
            bibleDatabase.ensureOpen();
            Cursor versions = bibleDatabase.getVersions();
            ArrayList arrayList = new ArrayList();
            // An empty cursor adds nothing, which leaves tOrder= with no value.
            if (versions.moveToFirst()) {
                do {
                    arrayList.add(versions.getString(versions.getColumnIndexOrThrow("versionShort")));
                } while (versions.moveToNext());
            }
            // The cursor is closed before the request is made.
            versions.close();
            str = str + "&tOrder=" + TextUtils.join(",", arrayList);
        }
        htmlTask = new BibleHtmlTask(this, str);
        htmlTask.n0();
    }

    /**
     * Changes the Bible id and its location; an invalid id falls back to 1, 1, 1, as it does in
     * onCreate.
     */
    public final void setBibleId(int i) {
        bibleId = i;
        verseLocation = new VerseLocation(i);
        if (verseLocation.invalid) {
            verseLocation = new VerseLocation(1, 1, 1);
        }
    }
}
