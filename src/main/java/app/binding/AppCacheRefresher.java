package app.binding;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.reader.BibleDatabase;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import rootview.RootViewHolder;

/**
 * Two things under one name. inflate binds the Bible action bar (bible_actionbar). An instance
 * made from the activity rebuilds, in refresh, the reader pages' cached stylesheet
 * html/assets/css/appcache.css: the text size and line height settings, the page switches (red
 * letters, verse numbers, footnotes, pericopes, favourite stars, paragraph marks), and one rule per
 * highlight category (class highlight_&lt;id&gt;, plus the two underline styles), which the pages
 * load again through BLB.Bible.reloadCSS().
 */
public final class AppCacheRefresher implements RootViewHolder {
    public final View root;
    public final BibleReaderActivity activity;
    public final Context context;

    private AppCacheRefresher(View root) {
        this.root = root;
        this.activity = null;
        this.context = null;
    }

    public AppCacheRefresher(BibleReaderActivity activity, Context context) {
        this.root = null;
        this.activity = activity;
        this.context = context;
    }

    public static AppCacheRefresher inflate(LayoutInflater inflater) {
        return new AppCacheRefresher(inflater.inflate(R.layout.bible_actionbar, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }

    public void refresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder css = new StringBuilder();
        css.append(String.format(Locale.US, "body { font-size: %d%%; line-height: %d%%; }\n",
                prefs.getInt("FONT_SIZE", 110), prefs.getInt("LINE_HEIGHT", 140)));
        // The page switches: each one that is off hides its part of the page.
        css.append(prefs.getBoolean("RED_LETTER", true) ? "" : ".rl, body.dark .rl { color: inherit; }\n");
        css.append(prefs.getBoolean("VERSE_NUMS", true) ? "" : ".vNum { display: none; }\n");
        css.append(prefs.getBoolean("FOOT_NOTES", true) ? "" : "a.ftnt { display: none; }\n");
        css.append(prefs.getBoolean("PERICOPE", true) ? "" : ".pericope { display: none; }\n");
        css.append(prefs.getBoolean("FAVOR_ITES", true) ? "" : "img.favorites { display: none; }\n");
        css.append(prefs.getBoolean("PARA_MARKERS", true) ? "" : ".paraMark { display: none; }\n");
        css.append(".highlight_single_underline { text-decoration: underline; }\n");
        css.append(".highlight_double_underline { text-decoration: underline; text-decoration-style: double; }\n");
        BibleDatabase highlights = BibleDatabase.getInstance(context, "highlights");
        highlights.ensureOpen();
        Cursor cursor = highlights.database.query("highlights",
                new String[]{"_id", "h_red", "h_green", "h_blue", "h_alpha"}, "_id>0", null, null, null, null);
        while (cursor.moveToNext()) {
            css.append(String.format(Locale.US, ".highlight_%d { background-color: rgba(%d, %d, %d, %.3f); }\n",
                    cursor.getLong(0), hex(cursor, 1), hex(cursor, 2), hex(cursor, 3), hex(cursor, 4) / 255.0));
        }
        cursor.close();
        File file = new File(context.getFilesDir(), "html/assets/css/appcache.css");
        file.getParentFile().mkdirs();
        File tmp = new File(file.getParentFile(), "appcache.css.tmp");
        try {
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(css.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException ignored) {
            // The pages keep the stylesheet written last time.
            tmp.delete();
        }
    }

    private static int hex(Cursor cursor, int column) {
        return Integer.parseInt(cursor.getString(column), 16);
    }
}
