/*
 * Shows one commentary author's audio sections in a list and hands them to the reader activity's
 * shared audio player. onCreate reads settings, session values and the fragment arguments into
 * fields, many of them static, so each new instance overwrites what the last one set. onCreateView
 * inflates and binds the layout, takes the player over from the Bible view and wires a new
 * controller to the activity's player. When the loader delivers the section list, onLoadFinished
 * builds the list adapter and queues the same items as a playlist, relying on the list and
 * controller that onCreateView set up. onDestroy detaches the controls from the player again.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerControlView;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import binding.AuthorAudioLayout;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import app.views.ChildViewBinding;
import androidx.loader.content.Loader;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import app.util.BundleFactory;

public class AuthorAudioFragment extends androidx.fragment.app.Fragment implements LoaderCallbacks {
    public Context appContext;
    public BibleReaderActivity readerActivity;
    /**
     * Static, so shared by every instance; it starts as "kjv" and is replaced from preferences in
     * each onCreate.
     */
    public static String bibleVersion="kjv";
    public VerseLocation chapterKey;
    public ListView listView;

    public static BibleDatabase commentaryDb;
    public static String apkHostname;
    public static String fetchResources;
    public FirebaseAnalytics analytics;

    public static int authorId;
    public static String authorName;
    public static int commId;
    public static int sectionId;
    /**
     * Stays null until onLoadFinished, so the list first gets no adapter and shows nothing.
     */
    public CommAdapter sectionAdapter = null;

    /**
     * This view and audioController are both detached from the activity's player in onDestroy, and
     * again before being replaced in onCreateView.
     */
    public PlayerControlView audioPlayer;
    public AudioPlayerControls audioController;

    public AuthorAudioLayout layoutBinding;
    public ChildViewBinding headerBinding;
    /**
     * Reference to this fragment, handed to CommAdapter in onLoadFinished.
     */
    public AuthorAudioFragment selfFragment;

    /**
     * Loads the settings and the author and section passed as arguments.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfFragment = this;
        readerActivity = (BibleReaderActivity) getActivity();
        appContext = readerActivity.getApplicationContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // The static database handle opened under the name "commentaries" is shared by all
        // instances.
        commentaryDb = BibleDatabase.getInstance(appContext, "commentaries");
        apkHostname = (String) readerActivity.getSessionValue("apkHostname");
        fetchResources = (String) readerActivity.getSessionValue("fetchResources");
        bibleVersion = prefs.getString("BIBLE_VERSION_01", "kjv").toLowerCase();
        // The stored chapter id is scaled by 1000 and verse 1 is added, in long arithmetic so the
        // product cannot overflow an int; the default 1000 gives 1000001.
        chapterKey = new VerseLocation(1L * prefs.getInt("BIBLE_CHAPTERID", 1000) * 1000 + 1);

        // Without arguments no author is known, so the error is logged and the whole app process
        // is killed instead of continuing.
        final BaseBundle args = getArguments();
        if (args!=null) {
            authorName = args.getString("AUTHOR_NAME");
            authorId = args.getInt("AUTHOR_ID");
            commId = args.getInt("COMM_ID");
            sectionId = args.getInt("SECTION_ID");
        } else {
            Log.e("COMM_AUTHOR_AUDIO_VIEW","No arguments passed to constructor!");
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        analytics = readerActivity.getAnalytics();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The action bar shows the audio icon, the author name read in onCreate and a back arrow.
        readerActivity.buildActionBar(R.drawable.ic_audio_comms, authorName,
         R.drawable.ic_left_arrow);
        final View view = inflater.inflate(R.layout.comm_author_audio, container, false);

        // Bind the views; the id of the first missing one is reported
        int missingId = R.id.actionbar_bottom;
        if ((RelativeLayout) c4_2.w(view, R.id.actionbar_bottom) != null) {
            missingId = R.id.audioBible;
            ImageView audioBible = (ImageView) c4_2.w(view, R.id.audioBible);
            if (audioBible != null) {
                missingId = R.id.commAuthorAudioPlayer;
                PlayerControlView playerView = (PlayerControlView) c4_2.w(view, R.id.commAuthorAudioPlayer);
                if (playerView != null) {
                    missingId = R.id.frameLayout;
                    if ((FrameLayout) c4_2.w(view, R.id.frameLayout) != null) {
                        missingId = R.id.histTopButton;
                        if ((ImageView) c4_2.w(view, R.id.histTopButton) != null) {
                            missingId = R.id.list_main;
                            ListView listMain = (ListView) c4_2.w(view, R.id.list_main);
                            if (listMain != null) {
                                // The root view is itself the sliding panel and is passed to the
                                // binding twice.
                                SlidingUpPanelLayout panel = (SlidingUpPanelLayout) view;
                                layoutBinding = new AuthorAudioLayout(panel, audioBible, playerView, listMain, panel);

                                // The header is inflated and checked the same way, with its own
                                // tracker for the first missing id.
                                View header = inflater.inflate(R.layout.comm_author_audio_header, container, false);
                                int missingHeaderId = R.id.comm_section;
                                TextView commSection = (TextView) c4_2.w(header, R.id.comm_section);
                                if (commSection != null) {
                                    missingHeaderId = R.id.sepBar;
                                    if ((ImageView) c4_2.w(header, R.id.sepBar) != null) {
                                        headerBinding = new ChildViewBinding((ConstraintLayout) header, 2, commSection);
                                        listView = (ListView) layoutBinding.services;
                                        // sectionAdapter is normally still null here;
                                        // onLoadFinished sets the real adapter later.
                                        listView.setAdapter(sectionAdapter);
                                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                        listView.setClickable(true);
                                        listView.setDividerHeight(4);

                                        new SectionHeaderFragment(this,commId,sectionId).n0();

                                        // A Bible view attached under the tag "BIBLE_VIEW"
                                        // releases its player before this fragment's controls take
                                        // it over.
                                        final BibleView view1 = (BibleView) readerActivity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
                                        if (view1!=null)
                                            view1.releasePlayer();

                                        // A view rebuilt from the back stack first detaches the
                                        // controls of the view it replaces.
                                        if (audioController!=null)
                                            audioController.setPlayer(null);
                                        if (audioPlayer!=null)
                                            audioPlayer.setPlayer(null);
                                        // The binding's providers view is the player control view;
                                        // it and a new AudioPlayerControls are both attached to
                                        // the activity's single player.
                                        audioPlayer = (PlayerControlView) layoutBinding.providers;
                                        audioPlayer.setPlayer(readerActivity.audioPlayer);
                                        audioController = new AudioPlayerControls(appContext, analytics, audioPlayer);
                                        audioController.setPlayer(readerActivity.audioPlayer);

                                        return (SlidingUpPanelLayout) layoutBinding.getRoot();
                                    }
                                }
                                // Reached only when the header lacks one of its required views.
                                String resourceName = header.getResources().getResourceName(missingHeaderId);
                                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                            }
                        }
                    }
                }
            }
        }
        // Reached when the main layout lacks a required view; getResourceName turns the numeric id
        // into its resource name for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        // Both controls are detached from the activity's player, which is not released here and
        // stays with the activity.
        super.onDestroy();
        if (audioController!=null)
            audioController.setPlayer(null);
        if (audioPlayer!=null)
            audioPlayer.setPlayer(null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The same bundle is logged twice, once as a generic screen view and once under this
        // screen's own event name.
        Bundle bundle= BundleFactory.of(FirebaseAnalytics.Param.SCREEN_NAME, "COMM_AUTHOR_AUDIO_VIEW",
         FirebaseAnalytics.Param.SCREEN_CLASS, "COMM_AUTHOR_AUDIO_VIEW");
        analytics.logEvent("SCREEN_VIEW", bundle);
        analytics.logEvent("COMM_AUTHOR_AUDIO_VIEW", bundle);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Ignores id and args and always creates a DataLoader with argument 0.
        return new DataLoader(appContext, 0);
    }

    @Override
    public final void onLoaderReset(Loader l) {}

    @Override
    public final void onLoadFinished(Loader l, Object loader) {
        // The loader result is taken to be a list of section items; the same list feeds both the
        // adapter and the playlist.
        ArrayList sectionItems = (ArrayList) loader;
        sectionAdapter = new CommAdapter(selfFragment, readerActivity, sectionItems);
        listView.setAdapter(sectionAdapter);

        // Builds an android.resource URI from the package name and the drawable's numeric id, used
        // as playlist artwork.
        final Uri backgroundUri = Uri.parse("android.resource://" + readerActivity.getPackageName()
         + "/" + R.drawable.audio_artwork);
        final Bundle dataBundle = new Bundle();
        final AudioPlaylist queue = new AudioPlaylist(this,sectionItems,dataBundle,backgroundUri);
        // Replaces the controller's queue; listView and audioController must already be set by
        // onCreateView.
        audioController.setQueue(queue,false);
    }

}
