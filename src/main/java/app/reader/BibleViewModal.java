/*
 * Builds a centered, cancelable dialog that shows scripture for the given version, book, chapter
 * and starting verse in a web view layout. It hands the dialog to the JavaScript bridge and then
 * fills it through a popup fragment. Two analytics events follow: a screen view, then one tagged
 * with the Bible version. The empty constructor leaves the dialog null.
 */
package app.reader;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.audio.AudioCallback;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class BibleViewModal {
    public DialogPlus dialog;

    public BibleViewModal(BibleReaderActivity activity, String ot, int book, int chapterNumber,
                   int verseStart, JsBibleBridge webAppInterface) {
        final FirebaseAnalytics mFirebaseAnalytics = activity.getAnalytics();
        boolean dark = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("DARK_THEME", false);
        Bundle bundle = new Bundle();

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The display density is truncated to an int, so a factor of 2.75 becomes 2 and 1.5
        // becomes 1 in the width calculation below.
        int density = (int)activity.getResources().getDisplayMetrics().density;
        DialogPlusBuilder builder = DialogPlus.newDialog(activity);
        builder.setContentHolder(new ViewHolder(R.layout.web_view_dialog));
        // Gravity.CENTER
        builder.setGravity(17);
        builder.setCancelable(true);
        builder.setOnDismissListener(new AudioCallback(6, this));

        // The width is capped at 450 density units and leaves 10 units of margin on narrow
        // screens. With density 2 and a 1080-pixel screen, min(900, 1060) gives 900 pixels.
        int width = Math.min(density*450, screenWidth-(10*density));
        builder.setContentWidth(width);

        // The dialog is created and stored in the field before the popup fragment is built, so the
        // bridge and the fragment, which receives this modal, can both reach it.
        webAppInterface.setDialogPlus(dialog = builder.create());

        // Show scripture results
        ScriptDivPopupFragment scriptDiv = new ScriptDivPopupFragment(this, activity, ot, book, chapterNumber,
                verseStart, dark, webAppInterface);
        scriptDiv.n0();
        bundle.putString("screen_name", "BIBLE_VIEW_MODAL");
        bundle.putString("screen_class", "BIBLE_VIEW_MODAL");
        mFirebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
        // Clearing the bundle lets the second event carry only the upper-cased version, not the
        // screen name keys.
        bundle.clear();
        bundle.putString("BIBLE_VERSION_01", ot.toUpperCase());
        mFirebaseAnalytics.logEvent("BIBLE_VIEW_MODAL", bundle);
    }

    public BibleViewModal() {}
}
