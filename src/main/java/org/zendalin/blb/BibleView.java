/*
 * Runs the Bible reading screen as a Fragment. A WebView inside a sliding-up panel shows the
 * chapter text; this class drives the page through javascript: URLs, and the page calls back
 * through the bridge registered as "Android". The current chapter, verse, testament, versions and
 * parallel flag live in the preference store: navigation methods write the new position there,
 * loadPreferences reads it back into fields, and loadBible hands the chosen versions and chapter
 * id to the BibleChapterLoader. Requests made while no WebView exists are queued in the pending
 * fields, and restorePendingState applies them during onCreate. History entries are ContentValues
 * that are patched in place and kept across recreation through the saved-state bundle.
 */
package org.zendalin.blb;

import app.binding.AppCacheRefresher;
import app.binding.BiblePanelController;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.k_2;
import androidx.emoji2.text.n_2;
import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerControlView;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.material.datepicker.l_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.orhanobut.dialogplus.DialogPlus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

import app.search.SearchEditorListener;

import app.action.LxxDiffsRunnable;

import app.audio.AudioCallback;

import app.util.BundleFactory;

import app.prefs.PreferenceStore;

import app.views.ChildViewBinding;

import app.work.ScrollUpdateTask;

import app.reader.BibleTouchListener;
import app.reader.AudioPlaylist;
import app.reader.DeferredAction;
import app.reader.VerseTapMenuRunnable;
import app.reader.BibleChapterLoader;
import app.reader.BibleVersion;
import app.reader.JsBibleBridge;
import app.reader.PanelStateListener;
import app.reader.AudioPlayerController;
import app.reader.BibleTextHolder;
import app.reader.VerseLocation;
import app.reader.ActionRunnable;
import app.reader.BibleViewClickListener;
import app.reader.HistoryManager;
import app.reader.BibleViewBackCallback;

public class BibleView extends Fragment
{
    /**
     * Version ids are kept lower case. loadBible falls back to these two ids when a stored version
     * is neither default nor selected.
     */
    public String bibleVersion1 = "kjv";
    public String bibleVersion2 = "nkjv";
    /**
     * Chapter ids run from 1 to 1189, the wrap bounds in showNextChapter and showPreviousChapter.
     * A verse id is chapterId * 1000 + verse, as built in loadPreferences.
     */
    public int chapterId = 1000;
    public BiblePanelController layoutViews;
    public BibleTextHolder pageLoader;
    public HistoryManager bibleRepository;
    public FirebaseAnalytics analytics;
    public BibleReaderActivity activity;
    public int bookNumber = 43;
    public int verse = 1;
    /**
     * Verse id to scroll to after loading, in the chapterId * 1000 + verse form: 1000001 is verse
     * 1 of the default chapter 1000. Moving to the next or previous chapter sets it to 0.
     */
    public int scrollToVerse = 1000001;
    public int testament = 2;
    public VerseLocation reference = new VerseLocation(1000, 1);
    public boolean parallelMode = false;
    /**
     * Navigation requested while webView is null is queued here. goToReference, goToVerseId and
     * setParallelVersion fill these fields and set pendingLoad, and restorePendingState writes
     * them to preferences.
     */
    public int pendingChapterId = 0;
    public int pendingVerse = 0;
    public int pendingTestament = 0;
    public int pendingScrollToVerse = 0;
    public String pendingVersion1;
    public String pendingVersion2;
    public boolean pendingParallel = true;
    public boolean pendingLoad = false;
    public PreferenceStore prefsStore;
    public DialogPlus pendingTask;
    /**
     * When true, onResume skips analytics, menu closing, panel collapse and player setup once,
     * then clears it.
     */
    public boolean skipReload = false;
    public String apkHostname;
    /**
     * Null until onCreateView first builds the layout. Methods that call into the page check it
     * first, and either do nothing or queue the request.
     */
    public WebView webView = null;
    /**
     * Entries are ContentValues read and patched under keys such as chapterID, scrollToVerse,
     * parallel, bibleVersion01 and bibleVersion02. historyIndex points at the current entry, and
     * -1 means none has been chosen. Both are written in onSaveInstanceState.
     */
    public ArrayList history = new ArrayList<>();
    public int historyIndex = -1;
    public Handler handler;
    public String content;
    public String fetchResources;
    public String sID;
    /**
     * addFavorites raises this count and removeFavorite lowers it. updateTitle shows the favorites
     * icon when it is at least 1 and bookMarksEnabled is true.
     */
    public int favoritesCount = 0;
    public int scrollSpeed = 10;
    /**
     * onCreate sets this when saved state exists and no queued chapter was applied, so that
     * onCreateView re-applies the history entry before the first load.
     */
    public boolean restoreHistory = false;
    public boolean bookMarksEnabled = true;
    public boolean darkTheme = false;
    public boolean referenceChanged = false;
    public final l_2 clickListener = new l_2(5, this);
    public final PanelStateListener panelSlideListener = new PanelStateListener(this);
    public final SearchEditorListener menuRefresher = new SearchEditorListener(1, this);
    public EditText searchField;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Shared loader: loadBible sets its version and chapter fields before each load, and onDestroy
     * shuts down its executor.
     */
    public final BibleChapterLoader executorHolder = new BibleChapterLoader(this);
    public AudioPlayerController audioController;
    /**
     * Set to chapterId at the end of onCreate and replaced by the controller's startIndex in
     * releasePlayer. initAudioPlayer passes it, with playbackPositionMs, to the new
     * AudioPlayerController so playback can resume where it stopped.
     */
    public int playbackMode = 1;
    public long playbackPositionMs = 0L;
    public final BibleViewBackCallback backPressCallback = new BibleViewBackCallback(this);
    public final k_2 refreshRunnable = new k_2(27, this);
    public Context appContext;
    public PlayerControlView playerControl;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host must be a BibleReaderActivity; any other host fails this cast with a
        // ClassCastException.
        this.activity = (BibleReaderActivity) getActivity();
        this.appContext = activity.getApplicationContext();
        this.prefsStore = new PreferenceStore(appContext);
        this.bibleRepository = HistoryManager.getInstance(appContext);
        this.analytics = activity.getAnalytics();

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here because onCreate runs on it.
        handler = new Handler();

        // On recreation, history and the session strings come from the bundle written by
        // onSaveInstanceState, under the same keys.
        if (savedInstanceState != null) {
            history = savedInstanceState.getParcelableArrayList("webViewHistory");
            historyIndex = savedInstanceState.getInt("historyMarker", -1);
            apkHostname = savedInstanceState.getString("apkHostname");
            content = savedInstanceState.getString("content");
            fetchResources = savedInstanceState.getString("fetchResources");
            sID = savedInstanceState.getString("sID");
            // A queued chapter wins. Otherwise the current history entry's chapter, parallel flag
            // and scroll target are written to preferences, and restoreHistory asks onCreateView
            // to apply them again.
            if (!restorePendingState()) {
                restoreHistory = true;
                restoreScrollFromHistory();
            }
            // This must come after the steps above, because it reads back the preferences those
            // steps just wrote.
            loadPreferences();

        } else {
            // The last history entry's scroll target, unless a queued one replaces it below.
            scrollToVerse = HistoryManager.lastHistoryEntry.getAsInteger("scrollTo");
            restorePendingState();
            loadPreferences();
            // On a fresh start, the session strings come from the activity instead of a bundle.
            apkHostname = (String) activity.getSessionValue("apkHostname");
            content = (String) activity.getSessionValue("content");
            fetchResources = (String) activity.getSessionValue("fetchResources");
            sID = (String) activity.getSessionValue("sID");
        }

        // The fragment is registered as the lifecycle owner, so the dispatcher only uses the
        // callback while the fragment is started and drops it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        playbackMode = chapterId;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppCacheRefresher inputs = AppCacheRefresher.inflate(inflater);
        activity.addActionBarView(inputs);


        // The layout is built only once. Later calls reuse the same panel and WebView, so the
        // loaded page survives view recreation.
        if (webView == null) {

            View view = inflater.inflate(R.layout.bible_web_view, container, false);

            // Look up the layout's child views; the first missing one is reported by its id
            BiblePanelController binding = null;
            // missingId is set before each lookup, so a break reports the id that failed. For
            // example, if the histTopButton lookup yields null, the exception names
            // R.id.histTopButton.
            int missingId = R.id.actionbar_bottom;
            findViews:
            {
                if ((RelativeLayout) c4_2.w(view, R.id.actionbar_bottom) == null)
                    break findViews;
                missingId = R.id.audioBible;
                ImageView audioBible = (ImageView) c4_2.w(view, R.id.audioBible);
                if (audioBible == null)
                    break findViews;
                missingId = R.id.bibleBookMark;
                ImageView bibleBookMark = (ImageView) c4_2.w(view, R.id.bibleBookMark);
                if (bibleBookMark == null)
                    break findViews;
                missingId = R.id.exoBiblePlayerControlView;
                View playerFrame = c4_2.w(view, R.id.exoBiblePlayerControlView);
                if (playerFrame == null)
                    break findViews;
                // The audio player is looked up inside playerFrame rather than the root, and its
                // absence is reported at once under its own id.
                PlayerControlView audioPlayer = (PlayerControlView) c4_2.w(playerFrame, R.id.bibleAudioPlayer);
                if (audioPlayer == null) {
                    String resourceName = playerFrame.getResources().getResourceName(R.id.bibleAudioPlayer);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
                ChildViewBinding playerBinding = new ChildViewBinding((FrameLayout) playerFrame, 3, audioPlayer);
                missingId = R.id.histBackButton;
                ImageView histBackButton = (ImageView) c4_2.w(view, R.id.histBackButton);
                if (histBackButton == null)
                    break findViews;
                missingId = R.id.histForwardButton;
                ImageView histForwardButton = (ImageView) c4_2.w(view, R.id.histForwardButton);
                if (histForwardButton == null)
                    break findViews;
                missingId = R.id.histTopButton;
                ImageView histTopButton = (ImageView) c4_2.w(view, R.id.histTopButton);
                if (histTopButton == null)
                    break findViews;
                missingId = R.id.scrollBible;
                ImageView scrollBible = (ImageView) c4_2.w(view, R.id.scrollBible);
                if (scrollBible == null)
                    break findViews;
                // The root view is the sliding panel itself, and it fills two slots of the
                // binding.
                SlidingUpPanelLayout panelLayout = (SlidingUpPanelLayout) view;
                missingId = R.id.web_view;
                WebView bibleWebView = (WebView) c4_2.w(view, R.id.web_view);
                if (bibleWebView == null)
                    break findViews;
                binding = new BiblePanelController(panelLayout, audioBible, bibleBookMark, playerBinding,
                        histBackButton, histForwardButton, histTopButton, scrollBible, panelLayout, bibleWebView);
            }

            if (binding == null) {
                String resourceName = view.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }

            layoutViews = binding;
            ((SlidingUpPanelLayout) view).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            ((SlidingUpPanelLayout) layoutViews.slidingPanel).setFadeOnClickListener(new BibleViewClickListener(this, 2));
            ((SlidingUpPanelLayout) layoutViews.slidingPanel).setDragView((ImageView) layoutViews.presenter);
            playerControl = (PlayerControlView) ((ChildViewBinding) layoutViews.binder).child;
            webView = (WebView) layoutViews.webView;
            // JavaScript must be on for both the javascript: URLs used throughout and the bridge
            // registered below.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            // The page reaches this object as window.Android. Because it is built here, its
            // constructor captures bibleVersion1 and reference as they stand at first view
            // creation.
            webView.addJavascriptInterface(new BibleJsInterface(), "Android");


            // When onCreate chose history restore and an index exists, the entry is written to
            // preferences and read back before the first load. Otherwise the load uses what
            // onCreate already read. In both cases loadBible(false) logs no analytics.
            if(restoreHistory==true && historyIndex>=0){
                restoreScrollFromHistory();
                loadPreferences();
                loadBible(false);
            }else {
                loadBible(false);
            }


        } else {

            // The reused panel is detached from container so it can be returned and attached
            // again; a View cannot be added while it still has a parent.
            container.removeView(slidingPanel);

        }

        slidingPanel = (SlidingUpPanelLayout) layoutViews.panelLayout;
        ((ImageView) layoutViews.adapter).setOnClickListener(clickListener);
        ((ImageView) layoutViews.listener).setOnClickListener(clickListener);
        ((ImageView) layoutViews.controller).setOnClickListener(clickListener);
        ((ImageView) layoutViews.scrollHelper).setOnClickListener(clickListener);
        ((ImageView) layoutViews.headerView).setOnClickListener(clickListener);

        // A new touch listener is attached on every call, on both the new-layout and reuse paths.
        webView.setOnTouchListener(new BibleTouchListener(this, appContext));

        // Color 0 is fully transparent in ARGB, so whatever lies behind the WebView shows through.
        webView.setBackgroundColor(0);
        updateTitle();
        return slidingPanel;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Both the controller and the control view drop the activity's player, so neither keeps it
        // after this fragment is gone.
        if(audioController != null)
        {
            audioController.setPlayer(null);
        }

        if(playerControl != null)
        {
            playerControl.setPlayer(null);
        }

        // shutdownNow also interrupts loader work that is still running. The isShutdown check
        // avoids a second shutdown.
        if (!((ExecutorService) this.executorHolder.s).isShutdown()) {
            ((ExecutorService) this.executorHolder.s).shutdownNow();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Calls the page's setBibleScroll with 0 when the screen is left.
        if (webView != null)
            webView.loadUrl("javascript:BLB.Bible.setBibleScroll(0)");

        if (pendingTask != null) {
            pendingTask.dismiss();
            pendingTask = null;
        }

        // Cancels any queued posts of refreshRunnable; onResume runs it again.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Analytics events, menu closing, panel collapse and player binding all happen only when
        // skipReload is false.
        if (!skipReload) {
            Bundle bundle = BundleFactory.of("screen_name", "BIBLE_VIEW", "screen_class", "BIBLE_VIEW");

            analytics.logEvent("SCREEN_VIEW", bundle);
            Bundle bundle2 = new Bundle();
            bundle2.putString("BIBLE_VERSION_01", bibleVersion1.toUpperCase());
            bundle2.putString("BIBLE_VERSION_02", bibleVersion2.toUpperCase());
            bundle2.putString("PARALLEL", Boolean.toString(parallelMode));
            analytics.logEvent("BIBLE_VIEW", bundle2);
            if (((SlidingMenu)activity.slidingMenu).isMenuShowing())
                activity.toggleMenu();
            ((SlidingUpPanelLayout) layoutViews.slidingPanel).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            // The player is bound only when the control has none and the activity has one, so
            // repeated resumes do not build a second controller.
            if(playerControl.getPlayer() == null && activity.audioPlayer != null){
                initAudioPlayer();
            }

        }
        skipReload = false;
        // This runs on every resume, including those where skipReload suppressed the block above.
        refreshRunnable.run();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        // These keys must match the reads in onCreate. Pending fields and playback position are
        // not written.
        bundle.putParcelableArrayList("webViewHistory", history);
        bundle.putInt("historyMarker", historyIndex);
        bundle.putString("apkHostname", apkHostname);
        bundle.putString("content", content);
        bundle.putString("fetchResources", fetchResources);
        bundle.putString("sID", sID);
    }

    public final void addFavorites(ArrayList favoriteIds)
    {
        // The count drives the favorites icon in updateTitle. It grows by the list size, even
        // when webView is null.
        favoritesCount += favoriteIds.size();
        if (webView != null) {
            Iterator iterator = favoriteIds.iterator();

            while ( iterator.hasNext() ) {
                // Each element must be an Integer, or the cast throws a ClassCastException. The
                // page gets one call per id, and the title is refreshed once after the loop.
                int verseId = (Integer)iterator.next();
                webView.loadUrl("javascript:BLB.Bible.addFavorites(" + verseId + ")");
            }

            updateTitle();
        }
    }

    public final void addHighlight(int verseId, long highlightId)
    {
        // Without a WebView the highlight is dropped, not queued.
        if (webView != null) {
            webView.loadUrl("javascript:BLB.Bible.addHighlight(" + verseId + ", " + highlightId + ")");
        }
    }

    public final void initAudioPlayer()
    {
        // The source key comes from preferences and defaults to "kjv_n". The controller gets this
        // key unchanged, even if createAudioSource substitutes another one for the playlist.
        String sourceKey = this.prefsStore.prefs.getString("AUDIO_PLAYER_BIBLE_SOURCE", "kjv_n");
        this.playerControl.setPlayer(this.activity.audioPlayer);
        this.audioController = new AudioPlayerController(
                this.activity,
                this.analytics,
                this.playerControl,
                sourceKey,
                this.playbackMode,
                this.playbackPositionMs,
                false
        );

        // The control view gets the player first, then the controller, and the playlist is set
        // last.
        this.audioController.setPlayer(this.activity.audioPlayer);

        AudioPlaylist source = this.createAudioSource(sourceKey);
        this.audioController.setPlaylist(source, new AudioCallback(5, this));
    }

    public final AudioPlaylist createAudioSource(String sourceKey)
    {
        // A key with no entry in audioEntries falls back to "kjv_n".
        if(this.activity.audioEntries.get(sourceKey) == null){
            sourceKey = "kjv_n";
        }
        Uri audioUri = Uri.parse("android.resource://" + this.activity.getPackageName() + "/" + R.drawable.audio_artwork);

        return new AudioPlaylist(
                this,
                sourceKey,
                audioUri
        );
    }

    public final boolean closeSearch()
    {
        // A non-null searchField is the only marker that search is open. The method returns false,
        // and changes nothing, when search is closed.
        if (searchField != null) {

            LayoutInflater layoutIn = getLayoutInflater();
            AppCacheRefresher bundle = AppCacheRefresher.inflate(layoutIn);
            activity.addActionBarView(bundle);
            activity.hideSoftInputFromWindow(slidingPanel);
            ((SlidingUpPanelLayout) layoutViews.slidingPanel).setTouchEnabled(true);
            ((SlidingUpPanelLayout) layoutViews.slidingPanel).removePanelSlideListener(panelSlideListener);

            // The title is redrawn into the restored bar before searchField is cleared.
            updateTitle();
            searchField = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts the search box in the action bar in place of the title, as closeSearch takes it out: a
     * reference goes to its verse and words open advanced search (SearchEditorListener kind 1).
     */
    public final void openSearch()
    {
        View bar = getLayoutInflater().inflate(R.layout.bible_search_actionbar, null, false);
        activity.addActionBarView(() -> bar);
        searchField = bar.findViewById(R.id.abs_search_text);
        searchField.setOnEditorActionListener(menuRefresher);
        // The clear button gets BibleViewClickListener kind 1. The panel's touch is then turned
        // off and panelSlideListener added; closeSearch undoes both.
        bar.findViewById(R.id.abs_search_clear).setOnClickListener(new BibleViewClickListener(this, 1));
        ((SlidingUpPanelLayout) layoutViews.slidingPanel).setTouchEnabled(false);
        ((SlidingUpPanelLayout) layoutViews.slidingPanel).addPanelSlideListener(panelSlideListener);
        searchField.requestFocus();
        activity.showKeyboard();
    }

    // Applies navigation requested before the view existed; true when the current chapter came from it
    public final boolean restorePendingState()
    {
        if (pendingLoad) {
            // Cleared first, so a queued request is applied only once.
            pendingLoad = false;
            // A pending int of 0 or less means nothing was queued for that value, and the stored
            // preference stays as it was.
            if (pendingScrollToVerse > 0)
                scrollToVerse = pendingScrollToVerse;

            if (pendingChapterId > 0)
                prefsStore.putInt(pendingChapterId, "BIBLE_CHAPTERID");

            if (pendingVerse > 0)
                prefsStore.putInt(pendingVerse, "BIBLE_VERSE");

            if (pendingTestament > 0)
                prefsStore.putInt(pendingTestament, "BIBLE_TESTAMENT");

            if (pendingVersion1 != null)
                prefsStore.putString("BIBLE_VERSION_01", pendingVersion1);

            if (pendingVersion2 != null)
                prefsStore.putString("BIBLE_VERSION_02", pendingVersion2);

            // Queuing a second version sets parallel mode to the parallelMode queued with it.
            if (pendingVersion2 != null)
                prefsStore.putBoolean("BIBLE_PARALLEL", pendingParallel);

            // A queued chapter, or an empty history with nothing to patch, ends here with true.
            // For example, a chapter queued by goToReference returns true, and onCreate then skips
            // history restore.
            if (pendingChapterId != 0 || history.isEmpty())
                return true;

            // Clamps the index into the list: -1 becomes 0, and with 3 entries an index of 5
            // becomes 2.
            historyIndex = Math.max(historyIndex, 0);

            if (historyIndex >= history.size())
                historyIndex = history.size() - 1;

            if (pendingVersion1 != null) {
                // subList(i, i + 1).get(0) is entry i. put changes that entry in place, so the
                // history itself keeps the queued versions.
                ContentValues bundle = (ContentValues) history.subList(historyIndex, historyIndex + 1).get(0);
                bundle.put("bibleVersion01", pendingVersion1);
            }

            if (pendingVersion2 != null) {
                ContentValues bundle = (ContentValues) history.subList(historyIndex, historyIndex + 1).get(0);
                bundle.put("bibleVersion02", pendingVersion2);
            }

            // Returns false after patching, so onCreate goes on to restore from the entry just
            // changed.
            if (pendingVersion2 != null) {
                ContentValues bundle = (ContentValues) history.subList(historyIndex, historyIndex + 1).get(0);
                bundle.put("parallel", pendingParallel);
                return false;
            }
        }

        return false;
    }

    public final void loadPreferences()
    {
        // Each value falls back to the current field, except BOOK_MARKS, which defaults to true.
        // Version ids are lowercased, the form used for lookups in bibleStore.
        bibleVersion1 = prefsStore.prefs.getString("BIBLE_VERSION_01", bibleVersion1).toLowerCase();
        bibleVersion2 = prefsStore.prefs.getString("BIBLE_VERSION_02", bibleVersion2).toLowerCase();
        parallelMode = prefsStore.prefs.getBoolean("BIBLE_PARALLEL", parallelMode);
        chapterId = prefsStore.prefs.getInt("BIBLE_CHAPTERID", chapterId);
        verse = prefsStore.prefs.getInt("BIBLE_VERSE", verse);
        bookMarksEnabled = prefsStore.prefs.getBoolean("BOOK_MARKS", true);
        testament = prefsStore.prefs.getInt("BIBLE_TESTAMENT", testament);
        darkTheme = prefsStore.prefs.getBoolean("DARK_THEME", darkTheme);
        scrollSpeed = prefsStore.prefs.getInt("SCROLL_SPEED", scrollSpeed);

        // Builds verse 1 of the chapter: chapterId 1000 gives 1000001. bookNumber is then taken
        // from that location.
        reference = new VerseLocation(chapterId * 1000L + 1);
        bookNumber = reference.bookIndex;
    }

    public final void loadBible(boolean forceReload)
    {
         // The session map is keyed by version id, and both current versions are looked up in it.
         LinkedHashMap versionMap = (LinkedHashMap)activity.getSessionValue("bibleStore");
         BibleVersion bibleOne = (BibleVersion)versionMap.get(bibleVersion1);
         BibleVersion bibleTwo = (BibleVersion)versionMap.get(bibleVersion2);

        // A left version that is neither default nor selected is replaced by "kjv", and the
        // replacement is saved.
        if (!bibleOne.isDefault() && !bibleOne.isSelected()) {

            bibleVersion1 = "kjv";
            prefsStore.putString("BIBLE_VERSION_01", "kjv");
            bibleOne = (BibleVersion)versionMap.get(bibleVersion1);
        }

        // The right side falls back to "nkjv", and parallel mode is turned off and saved as well.
        if (!bibleTwo.isDefault() && !bibleTwo.isSelected()) {

            bibleVersion2 = "nkjv";
            parallelMode = false;
            prefsStore.putString("BIBLE_VERSION_02", "nkjv");
            prefsStore.putBoolean("BIBLE_PARALLEL", parallelMode);
            bibleTwo = (BibleVersion)versionMap.get(bibleVersion2);
        }

        // forceReload only decides whether analytics events are logged; the load below happens
        // either way.
        if (forceReload == true) {
            Bundle eventBundle = BundleFactory.of("screen_name", "BIBLE_VIEW", "screen_class", "BIBLE_VIEW");
            analytics.logEvent("SCREEN_VIEW", eventBundle);
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("BIBLE_VERSION_01", bibleVersion1.toUpperCase());
            analyticsBundle.putString("BIBLE_VERSION_02", bibleVersion2.toUpperCase());
            analyticsBundle.putString("PARALLEL", Boolean.toString(parallelMode));
            analytics.logEvent("BIBLE_VIEW", analyticsBundle);
        }


        BibleVersion versionOne = bibleOne;
        BibleVersion versionTwo = bibleTwo;

        int chapterID = chapterId;
        BibleChapterLoader bvloader = executorHolder;

        // The loader's fields are set before n0 is called on the same object.
        bvloader.leftVersion=versionOne;
        bvloader.rightVersion=versionTwo;
        bvloader.chapterId=chapterID;
        bvloader.n0();
    }

    public final void showNextChapter()
    {
        // Wraps past the last chapter: 1189 becomes 1190, which exceeds 1189, so it resets to 1.
        if(++chapterId > 1189){
            chapterId = 1;
        }
        // A new chapter has no scroll target.
        scrollToVerse = 0;
        reference = new VerseLocation(chapterId * 1000L + 1);
        // The new position is saved, then loadPreferences reads it back and rebuilds reference and
        // bookNumber from it.
        prefsStore.putInt(reference.chapter, "BIBLE_CHAPTERID");
        prefsStore.putInt(reference.verseInChapter, "BIBLE_VERSE");
        prefsStore.putInt(reference.testament, "BIBLE_TESTAMENT");
        loadPreferences();
        loadBible(true);
    }

     public final void showPreviousChapter()
    {
        // Wraps before the first chapter: 1 becomes 0, which is below 1, so it resets to 1189.
        if(--chapterId < 1){
            chapterId = 1189;
        }
            scrollToVerse = 0;
            reference = new VerseLocation(chapterId * 1000L + 1);
            prefsStore.putInt(reference.chapter, "BIBLE_CHAPTERID");
            prefsStore.putInt(reference.verseInChapter, "BIBLE_VERSE");
            prefsStore.putInt(reference.testament, "BIBLE_TESTAMENT");

            loadPreferences();
            loadBible(true);

    }

    public final void reloadBible()
    {
        // Without a WebView nothing happens. The navigation methods queue their request instead of
        // calling this.
        if (webView != null) {
            loadPreferences();
            loadBible(true);
        }

    }


    public final void removeFavorite(int verseId)
    {
        if (webView != null) {
            // Integer division gives the chapter id, for example 1000016 / 1000 = 1000. Ids from
            // other chapters leave the page and the count unchanged.
            int vId = verseId / 1000;

            if (vId == chapterId) {
                webView.loadUrl("javascript:BLB.Bible.removeFavorites(" + verseId + ")");
                --favoritesCount;
                updateTitle();
            }

        }
    }

    public final void releasePlayer()
    {
        if (audioController != null) {
            // Saves the start index and position for the next initAudioPlayer. The position is 0
            // when the controller has no player.
            playbackMode = audioController.startIndex;
            playbackPositionMs = audioController.player == null ? 0 : audioController.player.getCurrentPosition();
            audioController.setPlayer(null);
        }

        if (playerControl != null) {
            playerControl.setPlayer(null);
        }
    }


    public final void goToReference(int reference, int verseId)
    {
        this.reference = new VerseLocation(reference);
        if (!this.reference.invalid ) {

            int refChapter = this.reference.chapter;
            // Marks a jump within the chapter already shown.
            if (chapterId == refChapter) {
                referenceChanged = true;
            }

            if (webView != null) {
                // The scroll target is the verseId argument exactly as passed.
                scrollToVerse = verseId;
                prefsStore.putInt(refChapter, "BIBLE_CHAPTERID");
                prefsStore.putInt(this.reference.verseInChapter, "BIBLE_VERSE");
                prefsStore.putInt(this.reference.testament, "BIBLE_TESTAMENT");

                reloadBible();

            } else {
                // Queued for restorePendingState, which applies the request in the next onCreate.
                pendingChapterId = refChapter;
                pendingVerse = this.reference.verseInChapter;
                pendingTestament = this.reference.testament;
                pendingScrollToVerse = verseId;
                pendingLoad = true;
            }
        }
    }

    public final void goToVerseId(long verseId)
    {
        this.reference = new VerseLocation((long)verseId);
        if (!reference.invalid) {
            int refChapter = reference.chapter;
            if (chapterId == refChapter) {
                referenceChanged = true;
            }

            if (webView != null) {
                // The long id is narrowed to int for the scroll target.
                this.scrollToVerse = (int)verseId;
                prefsStore.putInt(refChapter, "BIBLE_CHAPTERID");
                prefsStore.putInt(reference.verseInChapter, "BIBLE_VERSE");
                prefsStore.putInt(reference.testament, "BIBLE_TESTAMENT");

                reloadBible();
            } else {

                pendingChapterId = refChapter;
                pendingVerse = reference.verseInChapter;
                // The queued scroll target is reference.verse, not the argument.
                pendingScrollToVerse = reference.verse;
                pendingTestament = reference.testament;
                pendingLoad = true;
            }
        }
    }

    public final void removeHighlight(long highlightId)
    {
        if (webView != null) {
            webView.loadUrl("javascript:BLB.Bible.removeHighlight(" + highlightId + ")");
        }

    }

    public final void setHighlight(long highlightId, int red, int green, int blue, int alpha)
    {
            if (webView != null) {
                // Alpha is scaled into 0 to 1 for the page: 255 gives 1.0, and 128 gives about
                // 0.502.
                webView.loadUrl("javascript:BLB.Bible.setHighlight(" + highlightId + ", " + red + ", " + green + ", " + blue + ", " + (float)(alpha / 255.0) + ")");
            }

    }

    public final void setParallelVersion(String versionId, boolean parallelMode)
    {
        String bvId = versionId.toLowerCase();

        // Set on both the loaded and the queued path.
        referenceChanged = true;

        if (webView != null) {
            if (!history.isEmpty()) {

                // Clamps the index the same way restorePendingState does, then patches the current
                // entry in place.
                historyIndex = Math.max(historyIndex, 0);

                if (historyIndex >= history.size()) {
                    historyIndex = history.size() - 1;
                }

                ContentValues w = (ContentValues) history.subList(historyIndex, historyIndex + 1).get(0);
                w.put("bibleVersion02", bvId);
                w = (ContentValues) history.subList(historyIndex, historyIndex + 1).get(0);
                w.put("parallel", parallelMode);
            }

            // Saved before reloadBible, because the reload reads these values back through
            // loadPreferences.
            prefsStore.putBoolean("BIBLE_PARALLEL", parallelMode);
            prefsStore.putString("BIBLE_VERSION_02", bvId);
            reloadBible();
        } else {
            // The version and the parallelMode argument are queued together.
            pendingVersion2 = bvId;
            pendingParallel = parallelMode;
            pendingLoad = true;
        }

    }

    public final void restoreScrollFromHistory()
    {
        // With an empty history, neither scroll nor preferences change.
        if (!history.isEmpty()) {

            scrollToVerse = 0;
            historyIndex = Math.max(historyIndex, 0);

            if (historyIndex >= history.size()) {
                historyIndex = history.size() - 1;
            }

            // The entry's scrollToVerse, chapterID and parallel values are unboxed. The chapter
            // becomes verse 1 of that chapter: chapterID 1000 gives 1000001.
            scrollToVerse = ((ContentValues)history.get(historyIndex)).getAsInteger("scrollToVerse");
            ContentValues w = (ContentValues)history.get(historyIndex);
            referenceChanged = true;
            int cid = (Integer)w.getAsInteger("chapterID");
            reference = new VerseLocation((long)(cid * 1000 + 1));
            // These preferences are only written here. The callers, onCreate and onCreateView, run
            // loadPreferences afterwards to load them into fields.
            prefsStore.putBoolean("BIBLE_PARALLEL", w.getAsBoolean("parallel"));

            prefsStore.putInt(reference.chapter, "BIBLE_CHAPTERID");
            prefsStore.putInt(reference.verseInChapter, "BIBLE_VERSE");
            prefsStore.putInt(reference.testament, "BIBLE_TESTAMENT");


            bookNumber = reference.bookIndex;

            scrollToVerse = ((ContentValues)w).getAsInteger("scrollToVerse");
        }

    }

    public final void updateTitle()
    {
        // The testament is saved on every title refresh.
        prefsStore.putInt(reference.testament, "BIBLE_TESTAMENT");
        // "Psalms" is shortened to "Psalm" in the title, followed by chapterOffset.
        String title = reference.bookTitle.replace("Psalms", "Psalm") + " " + reference.chapterOffset;
        TextView bookName = activity.findViewById(R.id.abs_bible_chap_bookName);
        TextView bibleVersion = activity.findViewById(R.id.abs_bible_chap_version);

        // If the action bar holds no book-name view, nothing below runs.
        if (bookName != null) {

            LinkedHashMap bookMap = (LinkedHashMap)activity.getSessionValue("bibleStore");
            BibleVersion left =(BibleVersion)bookMap.get(bibleVersion1);
            BibleVersion right =(BibleVersion)bookMap.get(bibleVersion2);
            String bibName1 = left.getVersionShortDisplay();
            String bibName2 = right.getVersionShortDisplay();
            String options;
            // Names holding one entry per testament are separated by "_"
            if (bibName1.contains("_")) {
                // The testament picks the part: for "A_B", testament 1 gives "A" and testament 2
                // gives "B".
                options = bibName1.split("_")[reference.testament - 1];
                bibName1 = options;
            }

            if (bibName2.contains("_")) {
                options = bibName2.split("_")[reference.testament - 1];
                bibName2 = options;
            }

            bookName.setText(title);

            // The favorites icon and its padding appear only with at least one favorite and
            // bookmarks enabled.
            if (favoritesCount >= 1 && bookMarksEnabled) {
                bibleVersion.setCompoundDrawables(activity.createTintedIcon(R.drawable.ic_favorites, activity.getResources().getInteger(R.integer.actionbar_favorites_scale), 
                -1), (android.graphics.drawable.Drawable)null, (android.graphics.drawable.Drawable)null, (android.graphics.drawable.Drawable)null);
                bibleVersion.setCompoundDrawablePadding(10);
                bibleVersion.setPadding(0, 0, 26, 0);
            } else {
                bibleVersion.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                bibleVersion.setCompoundDrawablePadding(0);
                bibleVersion.setPadding(0, 0, 0, 0);
            }

            // Parallel mode clears the icon padding and shows "left | right".
            if (parallelMode) {
                bibleVersion.setCompoundDrawablePadding(0);
                bibleVersion.setPadding(0, 0, 0, 0);
                // A selected version gets a red asterisk after its name. The flag 0 passed to
                // Html.fromHtml is the legacy mode.
                bibleVersion.setText(Html.fromHtml(bibName1 + (left.isSelected() ? "<font color=#AF000B>*</font>" : "") + " | " + bibName2 + (right.isSelected() ? "<font color=#AF000B>*</font>" : ""), 0));
            }
            else
            {
                bibleVersion.setText(Html.fromHtml(new StringBuilder(bibName1).append(left.isSelected() ? "<font color=#AF000B>*</font>" : "").toString(), 0));
            }

        }
    }

    public class BibleJsInterface extends JsBibleBridge
    {
        public final BibleView bibleView = BibleView.this;

        public BibleJsInterface()
        {
            super(BibleView.this.activity, BibleView.this.bibleVersion1, BibleView.this.reference);
        }

        @JavascriptInterface
        public void scriptDivPopup(String title, int footerType, int referenceId, int arg2)
        {
            // The referenceId is also turned into a VerseLocation, and both are passed to
            // ActionRunnable kind 1.
            VerseLocation footerReference = new VerseLocation(referenceId);
            activity.runOnUiThread(
                new ActionRunnable(this, title, footerType, referenceId, arg2, footerReference, 1
            ));
        }
        @JavascriptInterface
        public void verseTap(int verseIndex, int bibID)
        {
            activity.runOnUiThread(
                    new VerseTapMenuRunnable(this, bibID, verseIndex, 0
                    ));
        }
        @JavascriptInterface
        public void onScroll(int i)
        {
            activity.runOnUiThread(() -> {
                // The bounds check guards against an index that is -1 or past a history that
                // changed after the post.
                if (historyIndex >= 0 && historyIndex < history.size())
                    ((ContentValues) history.subList(historyIndex, historyIndex + 1).get(0)).put("scrollToVerse", i);
            });
            // Set at once on the bridge thread, while the history update waits for the UI thread.
            scrollToVerse = i;

            (new Thread(new ScrollUpdateTask(

                          i,5, BibleView.this))).start();
        }
        @JavascriptInterface
        public void nextChapter()
        {
            // DeferredAction kind 1 is used for the next chapter, and kind 0 in prevChapter below.
            activity.runOnUiThread(new DeferredAction(BibleView.this, 1));
        }
        @JavascriptInterface
        public void prefacePopup(String key, String verseIds)
        {

            activity.runOnUiThread(new n_2(this, key, verseIds, 20));
        }
        @JavascriptInterface
        public void prevChapter()
        {
            activity.runOnUiThread(new DeferredAction(BibleView.this, 0));
        }
        @JavascriptInterface
        public void lxxDiffsPage()
        {
            activity.runOnUiThread(new LxxDiffsRunnable(10, this));
        }
    }
}
