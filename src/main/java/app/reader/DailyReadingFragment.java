/*
 * Shows the chapters of a daily reading plan in a WebView inside a sliding-up panel, with an audio
 * control and verse menus. onCreate loads preferences, the chapter lists from the arguments and
 * session strings from saved state or the activity; onCreateView builds the view once and calls
 * reloadBible, which hands the two chosen versions to a BibleHtmlTask. Page JavaScript calls back
 * through BibleJsBridge to mark chapters read or unread, advance to the next passage and open
 * popups, posting UI work to the main thread. Read marks are written to preferences as they
 * change.
 */
package app.reader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.media3.ui.PlayerControlView;

import app.binding.DbrpWebViewBinding;
import app.util.BundleFactory;
import app.reader.data.ReadingDatabase;
import android.text.TextUtils;
import app.prefs.PreferenceStore;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public class DailyReadingFragment extends androidx.fragment.app.Fragment {

    public BibleReaderActivity activity;
    public Context context;
    public PreferenceStore prefs;
    /**
     * Defaults used only when the BIBLE_VERSION_01 or BIBLE_VERSION_02 preference is missing;
     * onCreate lower-cases whichever value it ends up with.
     */
    public String version1 = "kjv";
    public String version2 = "nkjv";
    public boolean parallelEnabled = false;
    /**
     * Unread chapter ids as Integers, kept sorted by the TreeSet; the bridge removes ids when they
     * are marked read and adds them back when unmarked.
     */
    public TreeSet chaptersToRead = new TreeSet();
    /**
     * Chapter ids already marked read, held as the String tokens received rather than Integers, so
     * lookups must use strings; saved under ChaptersTagged in preferences and instance state.
     */
    public HashSet chaptersTagged = new HashSet();
    /**
     * Stays non-null once created, which onCreateView uses to reuse the existing view tree instead
     * of inflating again.
     */
    public WebView webView = null;
    public boolean hasReadingPlan = false;
    public boolean darkTheme = false;
    public SlidingUpPanelLayout slidingPanel;
    public String apkHostname;
    public String audioResources;
    public String content;
    public String fetchResources;
    public String sectionId;
    public final com.google.android.material.datepicker.l_2 clickListener = new com.google.android.material.datepicker.l_2(7, this);
    public ReadingDatabase database;
    public String baseUrl;
    public FirebaseAnalytics analytics;
    public DbrpWebViewBinding viewBinding;
    /**
     * Current page-building task; replaced on each reloadBible and handed to B0 there and in
     * onDestroy while its executor is not shut down.
     */
    public BibleHtmlTask loadTask;
    public int readingPlanId;
    public int scrollSpeed = 10;
    public final BackPressHandler backPressHandler = new BackPressHandler(this);

    public AudioPlayerController audioPlayer;
    public PlayerControlView playerView;
    public BibleTextHolder[] bibleTexts;

    /**
     * Requires arguments holding CHAPTERS and CHAPTERS_TAGGED as comma-separated strings; a
     * missing string makes StringTokenizer throw NullPointerException, and a non-numeric CHAPTERS
     * token makes parseInt throw NumberFormatException.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseBundle bundle = getArguments();

        activity = (BibleReaderActivity)getActivity();
        context = activity.getApplicationContext();
        prefs = new PreferenceStore(context);
        database = new ReadingDatabase(context);
        baseUrl = "file://" + activity.getFilesDir().getPath() + "/html/";
        analytics = activity.getAnalytics();
        // A plan id of 0, the default, leaves hasReadingPlan false; any positive id turns it on
        // below.
        readingPlanId = prefs.prefs.getInt("ReadingPlanID", 0);
        version1 = prefs.prefs.getString("BIBLE_VERSION_01", version1).toLowerCase();
        version2 = prefs.prefs.getString("BIBLE_VERSION_02", version2).toLowerCase();
        parallelEnabled = prefs.prefs.getBoolean("BIBLE_PARALLEL", parallelEnabled);
        darkTheme = prefs.prefs.getBoolean("DARK_THEME", darkTheme);
        scrollSpeed = prefs.prefs.getInt("SCROLL_SPEED", scrollSpeed);
        if (readingPlanId > 0)
        {
            hasReadingPlan = true;
        }
        // Tokens become Integers sorted by the TreeSet, so "12,3,7" yields {3, 7, 12}.
        StringTokenizer st = new StringTokenizer(bundle.getString("CHAPTERS"), ",");
        while (st.hasMoreTokens())
        {
            chaptersToRead.add(Integer.parseInt(st.nextToken()));
        }
        // The arguments give the starting tagged list, but after recreation the saved
        // ChaptersTagged string replaces it, so marks made through the bridge survive.
        StringTokenizer st2 = new StringTokenizer(bundle.getString("CHAPTERS_TAGGED"), ",");

        // Saved state wins over the activity's session values; both paths fill the same five
        // strings that onSaveInstanceState writes back.
        if (savedInstanceState != null)
        {
            apkHostname = savedInstanceState.getString("apkHostname");
            audioResources = savedInstanceState.getString("audioResources");
            content = savedInstanceState.getString("content");
            fetchResources = savedInstanceState.getString("fetchResources");
            sectionId = savedInstanceState.getString("sID");
            st2 = new StringTokenizer(savedInstanceState.getString("ChaptersTagged"), ",");
        }
        else
        {
            apkHostname = (String) activity.getSessionValue("apkHostname");
            audioResources = (String) activity.getSessionValue("audioResources");
            content = (String) activity.getSessionValue("content");
            fetchResources = (String) activity.getSessionValue("fetchResources");
            sectionId = (String) activity.getSessionValue("sID");
        }

        while (st2.hasMoreTokens())
        {
            chaptersTagged.add(st2.nextToken());
        }

        // Passing this fragment as lifecycle owner ties the handler to it, so the dispatcher drops
        // the handler when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressHandler);
    }



    /**
     * Inflates only on the first call; later calls return the same panel after detaching it from
     * the container, because a View can have only one parent and re-adding it would throw
     * IllegalStateException.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        activity.createActionBar(R.drawable.ic_daily_reading_300, R.drawable.ic_left_arrow, R.string.daily_reading);

        if (webView == null)
        {
            viewBinding = DbrpWebViewBinding.inflate(inflater, container);
            ((SlidingUpPanelLayout) viewBinding.viewF).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            ((SlidingUpPanelLayout) viewBinding.viewF).setFadeOnClickListener(new com.google.android.material.datepicker.n_2(18, this));
            ((SlidingUpPanelLayout) viewBinding.viewF).setDragView((ImageView) viewBinding.viewB);
            slidingPanel = (SlidingUpPanelLayout) viewBinding.rootView;
            webView = (WebView) viewBinding.viewG;

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            webView.addJavascriptInterface(new BibleJsBridge(), "Android");

            ((ImageView)viewBinding.viewD).setOnClickListener(clickListener);
            ((ImageView)viewBinding.viewE).setOnClickListener(clickListener);

            // false skips the analytics events that reloadBible logs only when fetching.
            reloadBible(false);

        }
        else
        {
            container.removeView(slidingPanel);
        }

        webView.setBackgroundColor(Color.TRANSPARENT);

        return slidingPanel;
    }





    // Methods called from the page's JavaScript through the "Android" interface
    public class BibleJsBridge extends JsBibleBridge
    {

      /**
       * Built during onCreateView, after onCreate has loaded version1 from preferences.
       */
      private BibleJsBridge()
      {
          super(DailyReadingFragment.this.activity, version1, null);
      }

      /**
       * Called from page JavaScript on the WebView's background thread with a comma list of ids.
       * With stored ChaptersRead "5,6", tagged {"6"} and argument "6,7": 6 is already tagged so it
       * is not appended again, 7 joins both, 6 and 7 leave chaptersToRead, and "5,6,7" is saved.
       */
      @JavascriptInterface
      public void setChaptersRead(String chaptersRead)
      {
          ArrayList chaptersReadList = parseList(DailyReadingFragment.this, prefs.prefs.getString("ChaptersRead", ""));
          StringTokenizer st = new StringTokenizer(chaptersRead, ",");

          while (st.hasMoreTokens())
          {
              String i = st.nextToken();
              if (!chaptersTagged.contains(i))
              {
                  chaptersTagged.add(i);
                  chaptersReadList.add(i);
              }

              chaptersToRead.remove(Integer.parseInt(i));
          }

          // LastUpdated gets the current time in milliseconds, written alongside both lists so the
          // three change together.
          prefs.putLong(System.currentTimeMillis(), "LastUpdated");
          prefs.putString("ChaptersRead", TextUtils.join(",", chaptersReadList));
          prefs.putStringSet("ChaptersTagged", chaptersTagged);
      }

      /**
       * Reverses setChaptersRead: with stored "5,6" and argument "6", the first "6" leaves the
       * list and tagged, 6 returns to chaptersToRead, and "5" is saved.
       */
      @JavascriptInterface
      public void unsetChaptersRead(String chaptersRead)
      {
          ArrayList chaptersReadList = parseList(DailyReadingFragment.this, prefs.prefs.getString("ChaptersRead", ""));
          StringTokenizer st = new StringTokenizer(chaptersRead, ",");

          while (st.hasMoreTokens())
          {
              String i = st.nextToken();
              chaptersReadList.remove(i);
              chaptersTagged.remove(i);
              chaptersToRead.add(Integer.parseInt(i));
          }

          prefs.putLong(System.currentTimeMillis(), "LastUpdated");
          prefs.putString("ChaptersRead", TextUtils.join(",", chaptersReadList));
          prefs.putStringSet("ChaptersTagged", chaptersTagged);
      }

      /**
       * Runs on the UI thread: reloads with fetch true, so analytics are logged, and rebuilds the
       * playlist for the current chapters. audioPlayer is only set in onResume, so onResume must
       * have run first.
       */
      private static void loadAllChapters(DailyReadingFragment hostFragment)
      {
          hostFragment.reloadBible(true);

          AudioPlaylist playlist = hostFragment.buildAudioSource(
                  hostFragment.prefs.prefs.getString("AUDIO_PLAYER_BIBLE_SOURCE", "kjv_n")
          );
          hostFragment.audioPlayer.setPlaylist(playlist, new ReadingLinkHandler(hostFragment,1));
      }

      /**
       * Marks the given chapters read, then asks the database for the plan's next passage from the
       * count of read chapters; a result of 0 pops the back stack and leaves the page unchanged.
       */
      @JavascriptInterface
      public void readAllChapters(String chapter)
      {
          var fm = activity.getSupportFragmentManager();

          setChaptersRead(chapter);
          ArrayList chapterList = parseList(DailyReadingFragment.this, prefs.prefs.getString("ChaptersRead", ""));
          int pos = database.nextPassage(readingPlanId, chapterList.size());
          if (pos == 0)
          {
              fm.popBackStack();
              return;
          }

          // Replaces the chapter set with the passage's chapterID values; an empty cursor leaves
          // it empty because moveToFirst fails and the loop never runs.
          Cursor chapters = database.getReadingCursor(pos, readingPlanId);
          TreeSet newChaptersToRead = new TreeSet();

          if (chapters.moveToFirst())
          {
              do
              {
                  newChaptersToRead.add(chapters.getInt(chapters.getColumnIndexOrThrow("chapterID")));

              } while (chapters.moveToNext());
          }

          chaptersToRead = newChaptersToRead;
          chapters.close();
          // Tagged marks start empty for the new passage.
          chaptersTagged = new HashSet();
          DailyReadingFragment hostFragment = DailyReadingFragment.this;
          // The reload and playlist rebuild touch views, so they are posted to the UI thread
          // instead of running on the bridge thread.
          activity.runOnUiThread(() -> loadAllChapters(hostFragment));
      }

      @JavascriptInterface
      public void prefacePopup(String className, String text)
      {
          // The dialog must be created on the UI thread, while this method runs on the bridge
          // thread.
          activity.runOnUiThread(() -> showPreface(className, text));
      }

      private void showPreface(String className, String text)
      {
          new PrefaceDialog(activity, className, text);
      }

      @JavascriptInterface
      public void scriptDivPopup(String className, int verseId1, int versePos, int verseId2)
      {
          // VerseLocation is built from versePos here on the bridge thread and captured by the
          // posted lambda.
          VerseLocation verseLoc = new VerseLocation(versePos);
          activity.runOnUiThread(() -> showScriptDivPopup(className, verseId1, versePos, verseId2, verseLoc));
      }

      /**
       * Static forwarder to the private showScriptDivPopup for callers holding a bridge reference.
       */
      public static void invokeScriptDivPopup(BibleJsBridge bridge, String className, int verseId1, int versePos, int verseId2, VerseLocation vl)
      {
          bridge.showScriptDivPopup(className, verseId1, versePos, verseId2, vl);
      }

      private void showScriptDivPopup(String className, int verseId1, int versePos, int verseId2, VerseLocation vl)
      {
          // The modal gets its own JsBibleBridge for the clicked class name and verse location
          // rather than this bridge.
          new BibleViewModal(activity, className, verseId1, versePos, verseId2, new JsBibleBridge(activity, className, vl));
      }

      /**
       * A tap while the panel is expanded or moving only collapses it; a tap on a collapsed panel
       * opens the verse menu. Both outcomes are posted to the UI thread.
       */
      @JavascriptInterface
      public void verseTap(int verseId, int column)
      {
          if (((SlidingUpPanelLayout) viewBinding.viewF).getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
          {
              DailyReadingFragment.this.activity.runOnUiThread(() -> ((SlidingUpPanelLayout)viewBinding.viewF).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
          }
          else
          {
              DailyReadingFragment.this.activity.runOnUiThread(() -> showVerseTapMenu(verseId, column));
          }
      }

      private void showVerseTapMenu(int id, int column)
      {
          VerseLocation verseLoc = new VerseLocation(id);
          // Column 2 is the parallel version; any other value falls back to version1.
          String bibleVersion = (column == 2) ? version2 : version1;
          VerseTapMenuFragment verseTapMenuFragment = (VerseTapMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU");

          // A name containing an underscore is split and the part for the verse's testament
          // chosen, so "aaa_bbb" gives "aaa" for testament 1 and "bbb" for testament 2; a
          // testament past the last part throws ArrayIndexOutOfBoundsException.
          bibleVersion = bibleVersion.contains("_") ? bibleVersion.split("_")[(verseLoc.testament-1)] : bibleVersion;

          // The menu is created once; when it already exists it is updated in place through
          // changeBible and its static fields, with no new transaction.
          if (verseTapMenuFragment == null)
          {
              androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
              verseTapMenuFragment = new VerseTapMenuFragment();
              Bundle bundle = new Bundle();
              bundle.putInt("BIBLE_ID", id);
              // Texts are looked up by the verse's chapter and zero-based column, so column 1
              // reads texts[0].
              bundle.putStringArray("BIBLE_TEXT", bibleTexts[verseLoc.chapter].texts[column -1]);
              bundle.putString("BIBLE_VERSION", bibleVersion);
              verseTapMenuFragment.setArguments(bundle);
              transaction.replace(R.id.blank_menu_two, verseTapMenuFragment, "VERSE_TAP_MENU");
              transaction.commit();
          }
          else
          {
              verseTapMenuFragment.changeBible(id);
              VerseTapMenuFragment.bibleText = bibleTexts[verseLoc.chapter].texts[column -1];
              VerseTapMenuFragment.bibleVersion = bibleVersion;
          }

          ((SlidingMenu) activity.slidingMenu).showSecondaryMenu(true);
      }

    } // end read bible interface

    /**
     * Detaches the activity's player from both the controller and the control view, then calls B0
     * on a load task whose executor is not yet shut down, the same check reloadBible makes.
     */
    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        PlayerControlView playerReference = playerView;
        AudioPlayerController player = audioPlayer;
        if (player != null)
        {
            player.setPlayer(null);
        }

        if (playerReference != null)
        {
            playerReference.setPlayer(null);
        }

        if (loadTask != null)
        {
            if (!((ExecutorService) loadTask.s).isShutdown())
            {
                loadTask.B0();
            }
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }



    /**
     * Logs the screen and version settings on every resume, then builds the audio controller only
     * when the control view has no player yet, so a resume with a player attached keeps it.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        Bundle earlyAnalyticsBundle = BundleFactory.of( "screen_name", "DAILY_READING_VIEW", "screen_class", "DAILY_READING_VIEW");
        analytics.logEvent("SCREEN_VIEW", earlyAnalyticsBundle);
        earlyAnalyticsBundle = new Bundle();
        earlyAnalyticsBundle.putString("BIBLE_VERSION_01", version1.toUpperCase());
        earlyAnalyticsBundle.putString("BIBLE_VERSION_02", version2.toUpperCase());
        earlyAnalyticsBundle.putString("PARALLEL", Boolean.toString(parallelEnabled));
        analytics.logEvent("DAILY_READING_VIEW", earlyAnalyticsBundle);
        ((SlidingUpPanelLayout) viewBinding.viewF).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        if (playerView != null && playerView.getPlayer() != null)
        {
            return;
        }

        // The BIBLE_VIEW fragment releases its player before this one attaches the activity's
        // audioPlayer to its own control view and controller.
        BibleView bibleViewFragment = (BibleView) activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        if (bibleViewFragment != null)
        {
            bibleViewFragment.releasePlayer();
        }

        String audioSourceName = prefs.prefs.getString("AUDIO_PLAYER_BIBLE_SOURCE", "kjv_n");
        playerView = (PlayerControlView) viewBinding.viewC;
        playerView.setPlayer(activity.audioPlayer);
        audioPlayer = new AudioPlayerController(activity, analytics, playerView, audioSourceName, 1, 0L, true);
        audioPlayer.setPlayer(activity.audioPlayer);
        AudioPlaylist playlist = buildAudioSource(audioSourceName);
        // The link handler gets 0 here, while loadAllChapters passes 1 when a new passage loads.
        audioPlayer.setPlaylist(playlist, new ReadingLinkHandler(this, 0));
    }

    /**
     * Tagged chapters are saved as one comma-joined string, the form onCreate splits back into the
     * set.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("ChaptersTagged", TextUtils.join(",", chaptersTagged));
        savedInstanceState.putString("apkHostname", apkHostname);
        savedInstanceState.putString("audioResources", audioResources);
        savedInstanceState.putString("content", content);
        savedInstanceState.putString("fetchResources", fetchResources);
        savedInstanceState.putString("sID", sectionId);
    }

    /**
     * Each element must be an Integer or the cast throws ClassCastException; every id becomes one
     * BLB.Bible.addFavorites call on the page. Does nothing before onCreateView has created the
     * WebView.
     */
    public final void addFavorites(ArrayList chapterList)
    {
        if (webView != null)
        {
            int size = chapterList.size();
            for (int i = 0; i < size; i++) {
                int j = (Integer) chapterList.get(i);
                webView.loadUrl("javascript:BLB.Bible.addFavorites(" + j + ")");
            }

        }
    }

    /**
     * Splits on commas and skips empty tokens: "" gives an empty list and "1,,2" gives ["1", "2"].
     */
    public static ArrayList parseList(DailyReadingFragment read, String list)
    {
        ArrayList<String> resultList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(list, ",");
        while (st.hasMoreTokens())
        {
            resultList.add(st.nextToken());
        }
        return resultList;
    }

    /**
     * Falls back to "kjv_n" when the activity has no audio entry for the requested name; the
     * artwork is an android.resource Uri built from the package name and drawable id.
     */
    public final AudioPlaylist buildAudioSource(final String audioSourceName)
    {
        String audioString = activity.audioEntries.get(audioSourceName) == null ? "kjv_n" : audioSourceName;
        final String packageName = activity.getPackageName();
        Uri playlistUri = Uri.parse("android.resource://" + packageName + "/" + R.drawable.audio_artwork);

        return new AudioPlaylist(this, audioString, playlistUri);
    }

    /**
     * Requires the session bibleStore to hold version1; version2 is dereferenced only when
     * version1 is not selected and parallel mode is on, since && binds tighter than ||.
     */
    public final void reloadBible(boolean fetch)
    {
        @SuppressWarnings("unchecked")
        final LinkedHashMap<String, BibleVersion> bibleStore = (LinkedHashMap) activity.getSessionValue("bibleStore");
        final BibleVersion bibleVersion1 = bibleStore.get(version1);
        final BibleVersion bibleVersion2 = bibleStore.get(version2);
        if (fetch)
        {
            Bundle earlyAnalyticsBundle = BundleFactory.of("screen_name", "DAILY_READING_VIEW", "screen_class", "DAILY_READING_VIEW");
            analytics.logEvent("SCREEN_VIEW", earlyAnalyticsBundle);
            earlyAnalyticsBundle = new Bundle();
            earlyAnalyticsBundle.putString("BIBLE_VERSION_01", version1.toUpperCase());
            earlyAnalyticsBundle.putString("BIBLE_VERSION_02", version2.toUpperCase());
            earlyAnalyticsBundle.putString("PARALLEL", Boolean.toString(parallelEnabled));
            analytics.logEvent("DAILY_READING_VIEW", earlyAnalyticsBundle);
        }
        // Any previous task whose executor is still running goes to B0 first; then a new task is
        // built and n0 is called on it.
        if (loadTask != null && !((ExecutorService) loadTask.s).isShutdown())
        {
            loadTask.B0();
        }
        // true also deletes the disk cache files, so the reloaded page is not read from a cached
        // copy.
        webView.clearCache(true);
        if (bibleVersion1.isSelected() || parallelEnabled && bibleVersion2.isSelected())
        {
            activity.applyTheme(webView, darkTheme);
        }
        loadTask = new BibleHtmlTask(this, bibleVersion1, bibleVersion2);
        loadTask.n0();
    }

}
