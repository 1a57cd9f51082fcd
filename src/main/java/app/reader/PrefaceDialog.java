/*
 * Builds and shows a centered web dialog with the preface of one bible version. The BIBLE code
 * picks a raw preface resource and an index into the preface_titles array. The raw text and an
 * HTML template are read, their placeholders are filled, and the page is loaded into the dialog's
 * WebView. A file base URL lets relative asset paths resolve under the app's files directory, and
 * a JavaScript bridge named PrefaceDroid is attached. Showing the dialog also logs a screen view
 * event.
 */
package app.reader;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;

import org.zendalin.blb.BiblePrefacePopupDialog$jsInterface;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

import app.audio.AudioCallback;

/**
 * The dialog that shows the bible preface.
 */
public final class PrefaceDialog {
    /**
     * Created before the content is loaded and shown at the end of the constructor.
     */
    public DialogPlus dialog;


    public PrefaceDialog(final BibleReaderActivity activity, final String BIBLE, final String TARGET) {
        final FirebaseAnalytics fba = activity.getAnalytics();
        WebView prefaceView;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        final boolean night_mode = prefs.getBoolean("DARK_THEME", false);

        // Defaults apply to esv and to any unmatched code: the esv preface with title index 9. The
        // esv case sets only pref_id, so it keeps this index.
        int pref_id      = R.raw.esv_preface;
        int pref_title_i = 9;
        String preface_txt = "";
        String html_tpl    = "";
        String bub_body    = "";
        String css        = "<link type=\"text/css\" media=\"screen\" rel=\"stylesheet\" href=\"assets/css/bible-front-matter.css\" />";

        Bundle b = new Bundle();
        // Relative links in the template, such as the stylesheet, resolve against the html folder
        // under the app's files directory.
        String html_doc, base_url = "file://" + activity.getFilesDir().getPath() + "/html/";
        Resources res = activity.getResources();

        // display height, width and density
        int target_height = res.getDisplayMetrics().heightPixels;
        int target_width = res.getDisplayMetrics().widthPixels;
        // Density is truncated to a whole number, e.g. 2.75 becomes 2, so the size limits below
        // use whole multiples.
        int dpi = (int) res.getDisplayMetrics().density;

        final DialogPlusBuilder dialogBuilder = DialogPlus.newDialog(activity);
        dialogBuilder.setContentHolder(new ViewHolder(R.layout.web_view_dialog));
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setCancelable(true);

        dialogBuilder.setOnDismissListener(new AudioCallback(4, this));

        // Worked example with dpi 2 on a 1080 by 2000 screen: width is min(900, 1060) = 900 and
        // height is min(1600, round(1600)) = 1600 pixels.
        dialogBuilder.setContentWidth(Math.min(450 * dpi, target_width - 10 * dpi));
        dialogBuilder.setContentHeight((int) Math.min(800L * dpi, Math.round(0.8 * target_height)));

        this.dialog = dialogBuilder.create();

        // Codes outside these cases match no branch and keep the esv defaults.
        switch (BIBLE) {
            case "csb":
                pref_id = R.raw.csb_preface;
                pref_title_i = 1;
                break;

            case "kjv":
                pref_id = R.raw.kjv_preface;
                pref_title_i = 2;
                break;

            case "lsb":
                pref_id = R.raw.lsb_preface;
                pref_title_i = 3;
                break;

            case "nasb20":
                pref_id = R.raw.nasb20_preface;
                pref_title_i = 4;
                break;

            case "nasb95":
                pref_id = R.raw.nasb95_preface;
                pref_title_i = 5;
                break;

            case "niv":
                pref_id = R.raw.niv_preface;
                pref_title_i = 6;
                break;

            case "nkjv":
                pref_id = R.raw.nkjv_preface;
                pref_title_i = 7;
                break;

            case "nlt":
                pref_id = R.raw.nlt_preface;
                pref_title_i = 8;
                break;

            case "amp":
                pref_id = R.raw.amp_preface;
                pref_title_i = 0;
                break;

            case "esv":
                pref_id = R.raw.esv_preface;
                break;
        }

        // If either read throws, the exception is ignored and the strings stay empty, so the page
        // loaded below is an empty document.
        try {
            preface_txt = activity.readRawResource(pref_id);
            html_tpl    = activity.readAsset("html/prefaceTemplate.html");
        } catch(IOException ioe) {/*nothing*/}

        // Dark mode adds class "dark" to the body tag, which only takes effect if the template
        // contains exactly that tag text.
        if(night_mode) {
            html_tpl = html_tpl.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
        }

        bub_body = preface_txt;
        // Fills the title, CSS, body and script placeholders in turn. The target is handed to the
        // page as the PrefaceTarget script variable.
        html_doc = html_tpl.replace("<![CDATA[TITLE]]>", res.getStringArray(R.array.preface_titles)[pref_title_i])
                           .replace("<![CDATA[CSS]]>", css)
                           .replace("<![CDATA[BUB_BODY]]>", bub_body)
                           .replace("<![CDATA[JS_DEFER]]>", "<script type=\"text/javascript\">PrefaceTarget='" + TARGET + "';</script>");

        prefaceView = (WebView) this.dialog.getHolderView()
                                               .findViewById(R.id.dialog_web_view);

        // JavaScript is needed for the target script and the bridge; file access is needed for the
        // local assets.
        prefaceView.getSettings()
                   .setJavaScriptEnabled(true);
        prefaceView.getSettings()
                   .setAllowFileAccess(true);

        prefaceView.addJavascriptInterface(new BiblePrefacePopupDialog$jsInterface(this, activity), "PrefaceDroid");

        prefaceView.loadDataWithBaseURL(base_url, html_doc, "text/html", "utf-8", null);

        this.dialog.show();

        b.putString("screen_name", "PREFACE_VIEW_MODAL");
        b.putString("screen_class", "PREFACE_VIEW_MODAL");

        // The bundle names this modal as the screen in the SCREEN_VIEW event.
        fba.logEvent("SCREEN_VIEW", b);
    }


}
