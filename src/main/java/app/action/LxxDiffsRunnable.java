/*
 * Runs work posted by a page script bridge. Mode 9 closes the bridge's own dialog. Any other mode
 * builds a new centred, cancelable popup around a WebView, connects that WebView to a script
 * interface named Android, loads lxxDiffs.html from the activity's base URL and shows the popup.
 */
package app.action;

import android.view.Gravity;
import android.webkit.WebView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import app.reader.BibleViewModal;
import app.reader.JsBibleBridge;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.lxxDiffsPagePopupDialog$jsInterface;

/**
 * Runnable posted from a page script bridge. mode 10 opens the LXX differences page in a popup,
 * 9 closes the bridge's dialog.
 */
public final class LxxDiffsRunnable implements Runnable {
    public final int mode;
    public final JsBibleBridge bridge;

    public LxxDiffsRunnable(int mode, JsBibleBridge bridge) {
        this.mode = mode;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        // Only mode 9 has its own case, so every other value opens the popup.
        switch (this.mode) {
            case 9:
                this.bridge.dialog.dismiss();
                return;
            default: {
                BibleReaderActivity activity = this.bridge.activity;
                // Sized like the preface popup: at most 450 by 800 density units.
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels;
                // The int cast drops the fraction of the density. For example, at 1080 by 2000
                // pixels and density 2.75 (so 2), the width is min(900, 1060) = 900 and the height
                // is min(1600, 1600) = 1600.
                int density = (int) activity.getResources().getDisplayMetrics().density;
                BibleViewModal modal = new BibleViewModal();
                // The dialog is stored in the modal before the interface receives the modal, so
                // the page can reach and close this dialog.
                modal.dialog = DialogPlus.newDialog(activity)
                        .setContentHolder(new ViewHolder(R.layout.web_view_dialog))
                        .setGravity(Gravity.CENTER)
                        .setCancelable(true)
                        .setContentWidth(Math.min(450 * density, width - 10 * density))
                        .setContentHeight((int) Math.min(800L * density, Math.round(0.8 * height)))
                        .create();
                WebView webView = (WebView) modal.dialog.getHolderView().findViewById(R.id.dialog_web_view);
                // The page can call the Android interface only while scripts are enabled.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);
                // The page's closeMe and scriptDivPopup calls reach the popup through this bridge.
                webView.addJavascriptInterface(new lxxDiffsPagePopupDialog$jsInterface(modal, activity), "Android");
                webView.loadUrl(activity.baseUrl + "lxxDiffs.html");
                modal.dialog.show();
                return;
            }
        }
    }
}
