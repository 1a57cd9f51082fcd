/*
 * Shows a centered popup whose WebView renders a Bible version's preface. The constructor picks
 * the raw preface and a title index from the version code, fills placeholders in an HTML template,
 * loads the page and logs a screen-view event. The page calls back through the PrefaceDroid
 * bridge, which shares the prefaceDialog field with the dismiss callback that clears it.
 */
package org.zendalin.blb;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

import s6.a0_2;
import s6.e_2;

public class BiblePrefacePopupDialog {
    /**
     * Set to null by the callback given to K, after which closeMe does nothing.
     */
    private e_2 prefaceDialog;
    BiblePrefacePopupDialog(final BibleReaderActivity activity, String versionShort, String pTarget) {
        FirebaseAnalytics mFirebaseAnalytics = activity.getFirebaseAnalytics();
        AppPreferences sp = new AppPreferences(activity.getApplicationContext());
        boolean dark_theme = sp.getBoolean( "DARK_THEME", false);
        Bundle bundle = new Bundle();

        int prefaceResId, prefaceTitleResId;

        // Base URL so the template's relative stylesheet href resolves under the app's files/html
        // directory.
        String baseUrl = "file://"+activity.getFilesDir().getPath()+ "/html/";

        int dH = activity.getResources().getDisplayMetrics().heightPixels; // Screen height.
        int dW = activity.getResources().getDisplayMetrics().widthPixels;  // Screen width.
        // The int cast truncates, so a density of 2.625 gives 2. With d = 3 on a 1080 by 2400
        // screen, the sizes passed are min(1350, 1050) = 1050 and min(2400, 1920) = 1920.
        int d = (int) activity.getResources().getDisplayMetrics().density; // Pixels per dp.
        prefaceDialog = e_2.r(activity)
                .C(new a0_2(R.layout.web_view_dialog))
                .F(Gravity.CENTER)
                .A(true)
                .K(dialog -> prefaceDialog = null)
                .D(Math.min(450*d, dW - 10*d))
                .B((int) Math.min(800L*d, Math.round(dH*0.8)))
                .a();

        // Any unmatched version code falls back to the esv preface and title index; a null code
        // throws NullPointerException, as a switch on a String does.
        switch (versionShort) {
            case "esv":
                prefaceResId = R.raw.esv_preface;
                prefaceTitleResId = 9;
                break;
            case "nasb20":
                prefaceResId = R.raw.nasb20_preface;
                prefaceTitleResId = 4;
                break;
            case "nasb95":
                prefaceResId = R.raw.nasb95_preface;
                prefaceTitleResId = 5;
                break;
            case "kjv":
                prefaceResId = R.raw.kjv_preface;
                prefaceTitleResId = 2;
                break;
            case "lsb":
                prefaceResId = R.raw.lsb_preface;
                prefaceTitleResId = 3;
                break;
            case "csb":
                prefaceResId = R.raw.csb_preface;
                prefaceTitleResId = 1;
                break;
            case "nlt":
                prefaceResId = R.raw.nlt_preface;
                prefaceTitleResId = 8;
                break;
            case "amp":
                prefaceResId = R.raw.amp_preface;
                prefaceTitleResId = 0;
                break;
            case "niv":
                prefaceResId = R.raw.niv_preface;
                prefaceTitleResId = 6;
                break;
            case "nkjv":
                prefaceResId = R.raw.nkjv_preface;
                prefaceTitleResId = 7;
                break;
            default:
                prefaceResId = R.raw.esv_preface;
                prefaceTitleResId = 9;
        }

        String prefaceText = "";
        String css;
        // If the preface read fails, the template is never read and css stays empty, so every
        // replace below changes nothing and the page loads blank.
        try {
            prefaceText = activity.readRawResource(prefaceResId);
            css = activity.readFile("html/prefaceTemplate.html");
        } catch (IOException e) {
            css = "";
        }

        // Only the exact body tag text gets the dark class.
        if (dark_theme)
            css = css.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");

        // Plain text swaps of the template's placeholders; pTarget becomes the value of the page's
        // PrefaceTarget global.
        css = css.replace("<![CDATA[TITLE]]>", activity.getResources().getStringArray(R.array.preface_titles)[prefaceTitleResId])
                .replace("<![CDATA[CSS]]>", "<link type=\"text/css\" media=\"screen\" rel=\"stylesheet\" href=\"assets/css/bible-front-matter.css\" />")
                .replace("<![CDATA[BUB_BODY]]>", prefaceText)
                .replace("<![CDATA[JS_DEFER]]>", "<script type=\"text/javascript\">PrefaceTarget='" + pTarget + "';</script>");

        WebView wv = (WebView) prefaceDialog.m().findViewById(R.id.dialog_web_view);
        // Needed for the injected script and for page calls into PrefaceDroid.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.addJavascriptInterface(new jsInterface(activity), "PrefaceDroid");
        wv.loadDataWithBaseURL(baseUrl, css, "text/html", "utf-8", null);
        prefaceDialog.v();

        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "PREFACE_VIEW_MODAL");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PREFACE_VIEW_MODAL");
        mFirebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
    }

    public class jsInterface extends BaseJsBridge {
        BibleReaderActivity activity;
        jsInterface(BibleReaderActivity activity) { this.activity = activity; }
        @JavascriptInterface
        public void closeMe() {
            // Read once into a local so the dismiss callback nulling the field between the check
            // and the call cannot cause a NullPointerException.
            e_2 dialog = prefaceDialog;
            if (dialog != null) dialog.k();
        }
        @JavascriptInterface
        public void scriptDivPopup(String v, int X, int Y, final int maxH) {
            ScriptDivCallback sdCallback = new ScriptDivCallback(Y);
            // Bridge methods run off the UI thread, so the nested dialog is built in runOnUiThread
            // with its own BaseJsBridge carrying v.
            activity.runOnUiThread(() -> new ScriptDivDialog(activity, v, X, Y, maxH, new BaseJsBridge(activity, v, sdCallback)));
        }
    }
}
