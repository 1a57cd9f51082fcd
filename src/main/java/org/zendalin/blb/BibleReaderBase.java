/*
 * Base activity that prepares shared reader state and window chrome before a subclass builds its
 * screen. onCreate applies the theme and sets the support action bar to show only a custom view.
 * It then fills a lock-guarded session map with build flags, an installation id, the device id and
 * rows from the settings table. Next it loads the Versions table into "bibleStore", derives audio
 * entries from that map, and makes the window draw edge to edge. Subclasses call buildActionBar or
 * createActionBar to inflate and install the title bar, and use the keyboard helpers to show or
 * hide soft input.
 */
package org.zendalin.blb;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.internal.measurement.c4_2;

import app.binding.AudioTitleViews;

import java.io.File;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Objects;

import app.prefs.PreferenceStore;

import app.reader.BibleDatabase;
import app.reader.BibleVersion;
import app.reader.BibleVersionRecord;
import app.reader.BookAbbreviations;
import app.reader.DialogActionListener;
import app.reader.InstallationId;
import app.reader.BibleVersion2;

import rootview.RootViewHolder;

public abstract class BibleReaderBase extends AppCompatActivity {
    /**
     * Set from the isBeta string resource in onCreate and used as the b filter for the settings
     * query; static, so every instance shares it.
     */
    public static int betaVersion;
    /**
     * Static monitor guarding sessionValues; because it is shared across instances, session reads
     * and writes in any activity of this type serialize on the same lock.
     */
    public static final Object lock = new Object();
    /**
     * Rebuilt from scratch by buildAudioEntries; keys are lowercase short names with an _n or _d
     * suffix, in the same order as bibleStore.
     */
    public LinkedHashMap audioEntries;
    public PreferenceStore settings;
    public ActionBar actionBar;
    /**
     * Per-instance key/value store filled during onCreate and accessed through getSessionValue and
     * putSessionValue; Hashtable rejects null keys and values, so every stored value must be
     * non-null.
     */
    public final Hashtable sessionValues = new Hashtable();
    public final int titleResId = R.string.empty;

    /**
     * Loads vector resource n, tints it with colour n3 using SRC_ATOP so only its non-transparent
     * pixels take the colour, and sizes it to an n2 by n2 dp square.
     */
    public final VectorDrawableCompat createTintedIcon(int n, int n2, int n3) {
        // Pixels per dp: with density 2.0 this is 2, so n2 = 24 gives 48 by 48 pixels; the int
        // cast truncates fractional densities, so 1.5 becomes 1.
        int n4 = (int) TypedValue.applyDimension(1, 1.0f, this.getResources().getDisplayMetrics());
        VectorDrawableCompat drawable2 = VectorDrawableCompat.create(this.getResources(), n, this.getTheme());
        drawable2.setColorFilter(n3, PorterDuff.Mode.SRC_ATOP);
        // Arguments evaluate left to right, so the right bound uses n2 * n4 before n4 is
        // overwritten with the same product; both bounds end up equal.
        drawable2.setBounds(0, 0, n2 * n4, n4 *= n2);
        return drawable2;
    }

    /**
     * Installs the binding root as the action bar's custom view, stretched to the bar's width and
     * height (-1 is MATCH_PARENT) and centred (17 is Gravity.CENTER); actionBar must already be
     * non-null, as set in onCreate.
     */
    public final void addActionBarView(RootViewHolder binding) {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1);
        layoutParams.gravity = 17;
        ActionBar bar = this.actionBar;
        View view = binding.getRoot();
        view.setLayoutParams(layoutParams);
        bar.setCustomView(view);
    }

    /**
     * Resolves string resource n3 as the title and passes it on; the argument order changes, so n2
     * becomes the cancel icon passed last to buildActionBar.
     */
    public final AudioTitleViews createActionBar(int n, int n2, int n3) {
        String string = this.getResources().getString(n3);
        return this.buildActionBar(n, string, n2);
    }

    /**
     * Inflates the default action bar layout and checks that four expected child views are
     * present. It installs the layout through addActionBarView, then sets a white cancel icon, the
     * title text and a white title icon before the text. Returns the binding so callers can attach
     * listeners.
     */
    public final AudioTitleViews buildActionBar(int n, String string, int n2) {
        View view = this.getLayoutInflater().inflate(R.layout.default_actionbar, null, false);
        // n3 is moved to each ID just before its lookup, so when a lookup returns null the
        // exception below names the first missing view.
        int n3 = R.id.abs_bible_version;
        ImageView versionView = (ImageView) c4_2.w(view, R.id.abs_bible_version);
        if (versionView != null) {
            n3 = R.id.abs_cancel;
            ImageView cancelView = (ImageView) c4_2.w(view, R.id.abs_cancel);
            if (cancelView != null) {
                n3 = R.id.abs_sld_menu;
                // The menu view is only checked for presence; it is not kept in the returned
                // binding.
                if ((ImageView) c4_2.w(view, R.id.abs_sld_menu) != null) {
                    n3 = R.id.abs_title;
                    TextView titleView = (TextView) c4_2.w(view, R.id.abs_title);
                    if (titleView != null) {
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        AudioTitleViews titleViews = new AudioTitleViews(relativeLayout, versionView, cancelView, titleView);
                        this.addActionBarView(titleViews);
                        int n4 = (int) TypedValue.applyDimension(1, 1.0f, this.getResources().getDisplayMetrics());
                        // Icon sizes come from integer resources in dp; colour -1 is opaque white.
                        VectorDrawableCompat cancelIcon = this.createTintedIcon(n2, this.getResources().getInteger(R.integer.actionbar_scale), -1);
                        VectorDrawableCompat titleIcon = this.createTintedIcon(n, this.getResources().getInteger(R.integer.actionbar_title_icons), -1);
                        cancelView.setImageDrawable(cancelIcon);
                        titleView.setText(string);
                        // setCompoundDrawables uses the bounds already set by createTintedIcon,
                        // not the drawable's intrinsic size.
                        titleView.setCompoundDrawables(titleIcon, null, null, null);
                        // The gap between icon and text is 10 dp, using the same truncated dp
                        // factor.
                        titleView.setCompoundDrawablePadding(n4 * 10);
                        return titleViews;
                    }
                }
            }
        }
        // Reached only when one of the lookups came back null.
        String resourceName = view.getResources().getResourceName(n3);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Asks the input method service to show the keyboard; flags 2 and 1 are SHOW_FORCED and
     * HIDE_IMPLICIT_ONLY. requireNonNull turns an unavailable service into an immediate
     * NullPointerException.
     */
    public final void showKeyboard() {
        Object inputMethodManager = this.getSystemService("input_method");
        Objects.requireNonNull(inputMethodManager);
        ((InputMethodManager) inputMethodManager).toggleSoftInput(2, 1);
    }

    /**
     * Returns null when the key was never stored.
     */
    public final Object getSessionValue(String string) {
        Object object = lock;
        synchronized (object) {
            return this.sessionValues.get(string);
        }
    }

    /**
     * Hides the keyboard for the window that owns view; a detached view has a null window token.
     */
    public void hideSoftInputFromWindow(View view) {
        Object object2 = this.getSystemService("input_method");
        Objects.requireNonNull(object2);
        ((InputMethodManager) object2).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Throws NumberFormatException if the isBeta resource is not an integer string.
        betaVersion = Integer.parseInt(this.getString(R.string.isBeta));
        this.settings = new PreferenceStore(this);
        this.setTitle(this.titleResId);
        // Stays on the default theme when the preference is absent.
        if (this.settings.prefs.getBoolean("DARK_THEME", false)) {
            this.setTheme(R.style.AppTheme_Dark);
        }
        ActionBar bar = this.getSupportActionBar();
        this.actionBar = bar;
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; it is raised to 3 (ALWAYS) below on API
        // 30 and later.
        int cutoutMode = 1;
        if (bar != null) {
            // Each of the first four calls clears one flag through its mask: 8 show title, 1 use
            // logo, 2 show home, 4 home as up. The last call sets 16, show custom, so only the
            // view from addActionBarView appears.
            bar.setDisplayOptions(0, 8);
            this.actionBar.setDisplayOptions(0, 1);
            this.actionBar.setDisplayOptions(0, 2);
            this.actionBar.setDisplayOptions(0, 4);
            this.actionBar.setDisplayOptions(16, 16);
        } else {
            // onCreate keeps running after this dialog is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Something bad happened!");
            builder.setMessage("There was a problem building the Bible Reader Interface!\n\nUnfortunately, the app will now close!");
            builder.setPositiveButton("OK", new DialogActionListener(0, this));
            builder.show();
        }
        this.putSessionValue("dbv", 1);
        this.putSessionValue("beta", betaVersion);
        this.putSessionValue("packageVersionCode", this.settings.getLong(1L, "BLB_VERSION"));
        this.putSessionValue("packageVersionName", this.settings.prefs.getString("APP_VERSION", "1"));
        String installationId;
        // The installation id is created lazily, once per process, under the class lock. On first
        // run the INSTALLATION file in app storage is written; it is then read and cached in the
        // static field, so later activities skip the file. Any I/O failure is rethrown unchecked
        // and aborts onCreate.
        synchronized (InstallationId.class) {
            if (InstallationId.id == null) {
                File file = new File(this.getFilesDir(), "INSTALLATION");
                try {
                    if (!file.exists()) {
                        InstallationId.writeInstallationFile(file);
                    }
                    InstallationId.id = InstallationId.readInstallationFile(file);
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            }
            installationId = InstallationId.id;
        }
        this.putSessionValue("audioID", installationId);
        this.putSessionValue("sID", Settings.Secure.getString(this.getContentResolver(), "android_id"));
        BibleDatabase database = BibleDatabase.getInstance(this, "niosh");
        // Selects settings rows whose b equals the beta flag and whose v equals 1; each row's sn
        // becomes a session key with sv as its value, so a later row with the same sn overwrites
        // an earlier one.
        String[] selectionArgs = {Integer.toString(betaVersion), Integer.toString(1)};
        database.ensureOpen();
        Cursor cursor = database.database.query("settings", new String[]{"*"}, "[b]=? AND [v]=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            this.putSessionValue(cursor.getString(cursor.getColumnIndexOrThrow("sn")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sv")));
        }
        cursor.close();
        // Order matters: buildAudioEntries reads the bibleStore map that loadVersions stores, and
        // its lookup would return null if run first.
        this.loadVersions();
        this.buildAudioEntries();
        Window window = this.getWindow();
        Objects.requireNonNull(window);
        window.getDecorView();
        // Edge-to-edge layout: content draws behind status and navigation bars made transparent by
        // the next two calls.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            if (sdk >= 30) {
                cutoutMode = 3;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Attributes are reassigned only when the mode differs, avoiding a needless window
            // attribute update.
            if (attributes.layoutInDisplayCutoutMode != cutoutMode) {
                attributes.layoutInDisplayCutoutMode = cutoutMode;
                window.setAttributes(attributes);
            }
        }
        if (sdk >= 29) {
            // On API 29 and later, stops the system adding a contrast scrim behind the transparent
            // bars.
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
    }

    public final void buildAudioEntries() {
        this.audioEntries = new LinkedHashMap();
        for (BibleVersion version : (Collection<BibleVersion>) ((LinkedHashMap) this.getSessionValue("bibleStore")).values()) {
            if (version.isDeleted()) {
                if (version.isChecked()) {
                    AbstractMap entries = this.audioEntries;
                    String key = version.getVersionShortDisplay().toLowerCase() + "_n";
                    AbstractMap entry = new BookAbbreviations(0);
                    entry.put("copyRight", version.getName());
                    entry.put("audioTitle", version.getVersionShortDisplay() + " (Narrated)");
                    entries.put(key, entry);
                }
                if (version.isOnline()) {
                    AbstractMap entries = this.audioEntries;
                    String key = version.getVersionShortDisplay().toLowerCase() + "_d";
                    AbstractMap entry = new BookAbbreviations(0);
                    entry.put("copyRight", version.getName());
                    entry.put("audioTitle", version.getVersionShortDisplay() + " (Dramatized)");
                    entries.put(key, entry);
                }
            }
        }
    }

    /**
     * Reads every Versions row, ordered by importance, into a LinkedHashMap keyed by lowercase
     * versionShort. Rows with isOnline 0 become BibleVersion2, which also takes canUpdate; all
     * other rows become BibleVersionRecord without it. Integer flag columns map to true when
     * non-zero.
     */
    public final void loadVersions() {
        BibleDatabase database = BibleDatabase.getInstance(this, "bibleText");
        database.ensureOpen();
        Cursor cursor = database.database.query("Versions", new String[]{"*"}, null, null, null, null, "importance");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndexOrThrow("isOnline")) == 0) {
                // Two rows whose versionShort differs only in case share a key: the later row's
                // object replaces the value but keeps the first row's position.
                linkedHashMap.put(cursor.getString(cursor.getColumnIndexOrThrow("versionShort")).toLowerCase(),
                        new BibleVersion2(cursor.getInt(cursor.getColumnIndexOrThrow("versionID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("versionShort")),
                        cursor.getString(cursor.getColumnIndexOrThrow("versionLong")),
                        cursor.getString(cursor.getColumnIndexOrThrow("language")),
                        cursor.getString(cursor.getColumnIndexOrThrow("copyrightShort")),
                        cursor.getString(cursor.getColumnIndexOrThrow("copyrightLong")),
                        cursor.getString(cursor.getColumnIndexOrThrow("copyrightAudio")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("importance")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("testament")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasAudio")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasNarratedAudio")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasDramatizedAudio")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasFormatted")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasRedLetter")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasStrongs")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasParagraph")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasFootnotes")) != 0,
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("installDate")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("isInstalled")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("isPurchased")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("isDownloading")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("canUpdate")) != 0));
            } else {
                linkedHashMap.put(cursor.getString(cursor.getColumnIndexOrThrow("versionShort")).toLowerCase(),
                        new BibleVersionRecord(cursor.getInt(cursor.getColumnIndexOrThrow("versionID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("versionShort")),
                        cursor.getString(cursor.getColumnIndexOrThrow("versionLong")),
                        cursor.getString(cursor.getColumnIndexOrThrow("language")),
                        cursor.getString(cursor.getColumnIndexOrThrow("copyrightShort")),
                        cursor.getString(cursor.getColumnIndexOrThrow("copyrightLong")),
                        cursor.getString(cursor.getColumnIndexOrThrow("copyrightAudio")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("importance")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("testament")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasAudio")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasNarratedAudio")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasDramatizedAudio")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasFormatted")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasRedLetter")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasStrongs")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasParagraph")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("hasFootnotes")) != 0,
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("installDate")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("isInstalled")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("isPurchased")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("isDownloading")) != 0));
            }
        }
        // Replaces any earlier bibleStore, so calling this again refreshes what buildAudioEntries
        // sees.
        this.putSessionValue("bibleStore", linkedHashMap);
        cursor.close();
    }

    /**
     * Writes under the shared static lock; a null key or value makes Hashtable throw
     * NullPointerException.
     */
    public final void putSessionValue(String string, Serializable serializable) {
        Object object2 = lock;
        synchronized (object2) {
            this.sessionValues.put(string, serializable);
            return;
        }
    }
}
