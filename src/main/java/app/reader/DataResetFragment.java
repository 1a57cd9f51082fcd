package app.reader;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import app.parsing.ReferenceParser;
import app.prefs.PreferenceStore;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.MainAppLauncher;
import org.zendalin.blb.R;
import org.zendalin.blb.URIHandler;

/**
 * Carries out a deep link of URIHandler. The dispatcher maps a path prefix to a HandlerHolder
 * whose mode says what to do (see UriRoutes): 0 reset the Bible databases, 1 reset the reading
 * plan, 2 reset the app's databases (the user's own data stays), 3 open the passage or search
 * the words after the prefix in the reader (MainAppLauncher hands it the link: see openPassage),
 * 4 send the app's log, 5 and 6 show it (6 for the process id the holder carries). The outcome is shown in the activity's dialog, whose button closes the activity.
 */
public final class DataResetFragment extends androidx.fragment.app.l_2 {
    public final URIHandler activity;
    public final String path;
    public final String host;
    public final HashMap dispatcher;
    public HandlerHolder holder;
    public String message;

    public DataResetFragment(URIHandler activity, String path, String host, HashMap dispatcher) {
        super(6);
        this.activity = activity;
        this.path = path;
        this.host = host;
        this.dispatcher = dispatcher;
    }

    @Override
    public void x0() {
        // The route is the prefix that the path starts with: "/goto/John 3:16" takes "/goto/".
        for (Object key : dispatcher.keySet()) {
            if (path != null && (path + "/").startsWith((String) key)) {
                holder = (HandlerHolder) dispatcher.get(key);
            }
        }
    }

    @Override
    public void m0() {
        if (holder == null) {
            message = "The link " + host + path + " is not known.";
            return;
        }
        try {
            switch (holder.mode) {
                case 0:
                    copyDatabases(activity.databaseNames);
                    copyDatabases(new String[]{"bibleText"});
                    message = "The Bibles were reset.";
                    break;
                case 1:
                    PreferenceStore prefs = new PreferenceStore(activity);
                    prefs.putInt(0, "ReadingPlanID");
                    prefs.putString("ChaptersRead", "");
                    prefs.putStringSet("ChaptersTagged", new HashSet<>());
                    prefs.putLong(0L, "StartDate");
                    prefs.putBoolean("Accountability", false);
                    prefs.putLong(0L, "LastUpdated");
                    message = "The reading plan was reset.";
                    break;
                case 2:
                    HashSet names = new HashSet(Arrays.asList(activity.assetDirectories));
                    names.removeAll(Arrays.asList(activity.userDataDirectories));
                    copyDatabases((String[]) names.toArray(new String[0]));
                    copyDatabases(activity.databaseNames);
                    message = "The app's data was reset.";
                    break;
                case 3:
                    // The reader opens the passage (MainAppLauncher hands it the link).
                    break;
                default:
                    String pid = holder.mode == 6 ? (String) holder.value : Integer.toString(android.os.Process.myPid());
                    Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "--pid=" + pid});
                    message = IOUtils.toString(logcat.getInputStream(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            message = "That did not work: " + e.getMessage();
        }
    }

    @Override
    public void w0() {
        B0();
        if (holder != null && holder.mode == 3) {
            activity.startActivity(new Intent(activity, MainAppLauncher.class).setData(activity.getIntent().getData()));
            activity.finish();
            return;
        }
        if (holder != null && holder.mode == 4) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, message);
            activity.startActivity(Intent.createChooser(send, null));
            activity.finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogActionListener(7, this));
        activity.dialog = builder.show();
    }

    /**
     * What the reader does with a goto link, as its search box does: the Bible view, not yet
     * created, goes to a passage's verse when it is; other words open the advanced search with them.
     */
    public static void openPassage(BibleReaderActivity reader, BibleView bibleView, String text) {
        ParsedReference reference = ReferenceParser.parseReference(text);
        if (reference.isSearchQuery) {
            AdvancedSearchFragment search = new AdvancedSearchFragment();
            Bundle args = new Bundle();
            args.putString("SEARCH_TERMS", text);
            search.setArguments(args);
            reader.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_maincontent, search, "ADVANCED_SEARCH_VIEW")
                    .addToBackStack("ADVANCED_SEARCH_VIEW").commit();
            return;
        }
        bibleView.goToVerseId(reference.verseId);
    }

    /** Replaces each named database with the copy bundled in the assets. */
    private void copyDatabases(String[] names) throws IOException {
        String dir = activity.getFilesDir().getPath() + "/databases/v4/";
        for (String name : names) {
            BibleDatabase.evictInstance(name);
            new File(dir + name + ".blb-journal").delete();
            FileUtils.copyInputStreamToFile(activity.getAssets().open(name + ".blb"), new File(dir + name + ".blb"));
        }
    }
}
