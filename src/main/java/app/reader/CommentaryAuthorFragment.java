/*
 * Shows one commentary author's table of contents and opens a chosen section in a new fragment.
 * onCreate copies the author, language and screen name from the arguments into static fields.
 * onCreateView builds the view binding and starts an AuthorLoadTask. onLoadFinished then fills the
 * screen from a list of grouped entries: text screens get headers plus flat rows or expandable
 * lists, and audio screens get a CommAdapter on the ListView. openSection records the scroll
 * position before replacing this fragment, and onResume logs the screen to analytics. The static
 * fields are shared by every instance, so a newer fragment's arguments overwrite an older one's.
 */
package app.reader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.binding.CommSectionBinding;
import app.binding.DbrpWebViewBinding;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.NoScrollExListView;
import org.zendalin.blb.R;

public class CommentaryAuthorFragment extends Fragment implements LoaderCallbacks {
    public CommentaryAuthorFragment fragment;
    public static int selectedIndex = -1;
    /**
     * savedPosition and savedOffset are what setSelectionFromTop restores on the audio list.
     * onCreate zeroes both whenever arguments are present, and openSection overwrites
     * savedPosition before navigating away.
     */
    public static int savedPosition;
    public static int savedOffset;

    /**
     * Shared handle on the "commentaries" database, reassigned by every onCreate.
     */
    public static BibleDatabase database;
    public static ScriptureRef author;
    public DbrpWebViewBinding binding;
    public ListView listView;
    public BibleReaderActivity activity;
    public Context context;
    
    public static String screenName = "TEXT_COMM_AUTHOR_VIEW";
    /**
     * Set to 1 for text commentary screens and 2 when the screen name is "AUDIO_COMM_AUTHOR_VIEW";
     * onCreate recomputes it from the arguments each time.
     */
    public static int sectionType = 1;
    public static int authorId;
    public static int languageId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This instance, handed to the adapters built in onLoadFinished.
        fragment = this;
        this.activity = (BibleReaderActivity) getActivity();
        // The application context outlives the activity; it backs the database and the loader.
        this.context = activity.getApplicationContext();
        database = BibleDatabase.getInstance(this.context, "commentaries");

        // getInt returns 0 when AUTHOR_ID or LANGUAGE_ID is missing. SCREEN_NAME defaults to the
        // text view, and any name except the audio one leaves the section type at 1.
        if (getArguments() != null) {
            authorId = getArguments().getInt("AUTHOR_ID");
            languageId = getArguments().getInt("LANGUAGE_ID");
            screenName = getArguments().getString("SCREEN_NAME", "TEXT_COMM_AUTHOR_VIEW");
            sectionType = 1;
            if ("AUDIO_COMM_AUTHOR_VIEW".equals(screenName)) {
                sectionType = 2;
            }
            savedPosition = 0;
            savedOffset = 0;
        } else {
            // Without arguments the process is ended outright and no fallback screen is shown.
            Log.e(screenName, "No arguments passed to constructor!");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact text screen name gets the text-commentary action bar; every other screen
        // name, the audio one included, gets the audio icon and title.
        if ("TEXT_COMM_AUTHOR_VIEW".equals(screenName)) {
            activity.createActionBar(R.drawable.ic_text_comms, R.drawable.ic_left_arrow, R.string.text_comms);
        } else {
            activity.createActionBar(R.drawable.ic_audio_comms, R.drawable.ic_left_arrow, R.string.audio_comms);
        }

        // attachToRoot is false; the root is returned at the end for the fragment manager to
        // attach.
        final View rootView = inflater.inflate(R.layout.comm_author_toc, container, false);
        // Each required view is looked up in turn, and the next lookup runs only if the previous
        // view was found. viewId always holds the ID of the latest lookup, so a failure reaches
        // the exception below naming the first missing view; for example, a missing separator bar
        // reports R.id.sepBar1.
        int viewId = R.id.comm_author_bio;
        final TextView authorBio = (TextView) com.google.android.gms.internal.measurement.c4_2.w(rootView, viewId);
        if (authorBio != null) {
            viewId = R.id.comm_author_image;
            final CircleImageView authorImage = (CircleImageView) com.google.android.gms.internal.measurement.c4_2.w(rootView, viewId);
            if (authorImage != null) {
                viewId = R.id.comm_author_name;
                final TextView authorName = (TextView) com.google.android.gms.internal.measurement.c4_2.w(rootView, viewId);
                if (authorName != null) {
                    viewId = R.id.comms_list;
                    final ListView commsList = (ListView) com.google.android.gms.internal.measurement.c4_2.w(rootView, viewId);
                    if (commsList != null) {
                        viewId = R.id.sepBar1;
                        final ImageView sepBar = (ImageView) com.google.android.gms.internal.measurement.c4_2.w(rootView, viewId);
                        if (sepBar != null) {
                            viewId = R.id.text_comms_list;
                            final LinearLayout textCommsList = (LinearLayout) com.google.android.gms.internal.measurement.c4_2.w(rootView, viewId);
                            if (textCommsList != null) {
                                viewId = R.id.text_comms_scroll_view;
                                final NestedScrollView scrollView = (NestedScrollView) com.google.android.gms.internal.measurement.c4_2.w(rootView, viewId);
                                if (scrollView != null) {
                                    // onLoadFinished reads the list containers through this
                                    // binding, so it is assigned before the load task is started.
                                    this.binding = new DbrpWebViewBinding((ConstraintLayout) rootView, authorBio, authorImage, authorName, commsList, textCommsList, scrollView);
                                    this.listView = commsList;
                                    // The task receives this fragment plus the author and language
                                    // IDs read in onCreate.
                                    new AuthorLoadTask(this, authorId, languageId).n0();
                                    return (ConstraintLayout) this.binding.rootView;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the failing ID into its
        // resource name for the message.
        final String resName = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume logs two events, a generic SCREEN_VIEW and one named after the screen
        // itself, both carrying the same name and class parameters.
        final FirebaseAnalytics analytics = this.activity.getAnalytics();
        final Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenName);
        analytics.logEvent("SCREEN_VIEW", params);
        analytics.logEvent(screenName, params);
    }

    /**
     * Called with the holder of a tapped section row. The holder's lowercased shortName becomes
     * SECTION_FILENAME for the new CommentaryFragment3, and the author's text and title become its
     * author and directory names.
     */
    public final void openSection(ChildViewHolder section) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        final Fragment fragment = new CommentaryFragment3();
        final Bundle args = new Bundle();
        
        // The scroll position is recorded before the transaction so that returning to this screen
        // can restore it.
        savedPosition = ((NestedScrollView) binding.viewG).getScrollY();
        args.putString("SECTION_FILENAME", section.shortName);
        args.putString("AUTHOR_NAME", author.text);
        args.putString("DIRECTORY_NAME", author.title);
        
        fragment.setArguments(args);
        // replace plus addToBackStack under the same tag lets the Back button pop the section and
        // bring this fragment back.
        transaction.replace(R.id.blank_maincontent, fragment, "COMM_AUTHOR_TEXT_VIEW");
        transaction.addToBackStack("COMM_AUTHOR_TEXT_VIEW");
        transaction.commit();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // id and args are ignored; every loader this fragment asks for is a DataLoader of kind 1.
        return new DataLoader(context, 1);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The data is expected to be a list whose items each map one group name to that group's
        // data map; only the first key of each item is read.
        final ArrayList<LinkedHashMap<String, Object>> content = (ArrayList<LinkedHashMap<String, Object>>) data;
        if ("TEXT_COMM_AUTHOR_VIEW".equals(screenName)) {
            // An empty result adds nothing, leaving the text container as it was.
            if (!content.isEmpty()) {
                LayoutInflater inf = getLayoutInflater();
                if (inf == null) {
                    inf = getLayoutInflater();
                }
                // Groups are appended to this LinearLayout in list order, each header followed by
                // its entries.
                final LinearLayout commsList = (LinearLayout) binding.viewF;
                ((NestedScrollView) binding.viewG).setVisibility(View.VISIBLE);

                for (LinkedHashMap<String, Object> group : content) {
                    String groupName = (String) group.keySet().iterator().next();
                    LinkedHashMap<String, Object> groupData = (LinkedHashMap<String, Object>) group.get(groupName);
                    // The header is inflated against the root only to get layout parameters; it is
                    // added to the list container below, not to the root.
                    final CommSectionBinding groupBinding = CommSectionBinding.bindGroup(inf.inflate(R.layout.comm_group_header, (ConstraintLayout) binding.rootView, false));

                    groupBinding.textView.setText(groupName);
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    commsList.addView(groupBinding.rootLayout, new LinearLayout.LayoutParams(-1, -2));

                    // A group holding exactly one entry is drawn as plain rows from that entry's
                    // VerseRange list. A null group, or one with zero or several entries, goes to
                    // an expandable list instead.
                    if (groupData != null && groupData.size() == 1) {
                        ArrayList<VerseRange> children = (ArrayList<VerseRange>) groupData.get((String)groupData.keySet().iterator().next());
                        if (children != null && !children.isEmpty()) {

                            for (VerseRange child : children) {
                                final CommSectionBinding childBinding = CommSectionBinding.bindSection(inf.inflate(R.layout.comm_section_entry, commsList, false));
                                ChildViewHolder holder = new ChildViewHolder();

                                holder.title = child.bookName;
                                // shortName is lowercased here, so openSection always sends a
                                // lowercase file name.
                                holder.shortName = child.chapterLabel.toLowerCase();
                                holder.label = childBinding.textView;
                                holder.label.setText(holder.title);

                                View layout = childBinding.rootLayout;
                                layout.setOnClickListener(new com.google.android.material.datepicker.n_2(14, this));
                                // The holder travels on the row as its tag, for the click listener
                                // to retrieve.
                                layout.setTag(holder);
                                commsList.addView(layout, new LinearLayout.LayoutParams(-1, -2));
                            } 
                        }
                    } else {
                        View expandView = inf.inflate(R.layout.comm_author_text_expandable, commsList, false);
                        if (expandView != null) {
                            // The inflated layout's root is itself the expandable list, and its
                            // adapter receives the whole group map.
                            final NoScrollExListView expandList = (NoScrollExListView) expandView;
                            expandList.setAdapter(new BibleGroupAdapter(fragment, activity, (LinkedHashMap) groupData));
                            expandList.setOnGroupExpandListener(new GroupExpandListener(expandList));
                            commsList.addView(expandList, new LinearLayout.LayoutParams(-1, -2));
                        } else {
                            throw new NullPointerException("rootView");
                        }
                    }
                }
            }
        } else {
            // Audio screens use the ListView instead of the text container; visibility 0 is
            // VISIBLE. The saved position and offset are reapplied after the adapter is set, so
            // the list has rows to scroll to.
            final CommAdapter commAdapter = new CommAdapter(fragment, activity, author, (ArrayList) content);
            listView.setVisibility(0);
            listView.setAdapter(commAdapter);
            listView.setSelectionFromTop(savedPosition, savedOffset);
        }
    }
}
