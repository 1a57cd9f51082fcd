package app.audio;

import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;

import app.prefs.PreferenceStore;
import app.reader.PrefaceDialog;
import app.reader.StringCallback;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

/**
 * mode 3 stores the switches of the restore-options dialog (owner PreferenceStore), 4 and 6 clean
 * up after PrefaceDialog and BibleViewModal are dismissed, 5 reloads BibleView's audio Bible when
 * another source is picked.
 */
public final class AudioCallback implements OnClickListener, OnDismissListener, StringCallback {
    public final int mode;
    public final Object owner;

    public AudioCallback(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogPlus dialog, View view) {
        PreferenceStore store = (PreferenceStore) this.owner;
        int id = view.getId();
        String key = null;
        if (id == R.id.appAutoSave) {
            key = "APP_AUTOSAVE";
        } else if (id == R.id.restoreNotes) {
            key = "BU_RESTORE_NOTES";
        } else if (id == R.id.restoreFavorites) {
            key = "BU_RESTORE_FAVORITES";
        } else if (id == R.id.restoreHighlights) {
            key = "BU_RESTORE_HIGHLIGHTS";
        } else if (id == R.id.restoreHistory) {
            key = "BU_RESTORE_HISTORY";
        }
        // Other views of the dialog carry no setting.
        if (key != null) {
            store.putBoolean(key, ((CompoundButton) view).isChecked());
        }
    }

    @Override
    public final void onDismiss(DialogPlus dialog) {
        switch (this.mode) {
            case 4:
                ((PrefaceDialog) this.owner).dialog = null;
                return;
            default: {
                // Stops the popup page so nothing keeps running behind the closed dialog.
                WebView webView = (WebView) dialog.getHolderView().findViewById(R.id.dialog_web_view);
                webView.stopLoading();
                webView.loadUrl("about:blank");
                return;
            }
        }
    }

    @Override
    public final void onResult(String key) {
        BibleView view = (BibleView) this.owner;
        view.audioController.setPlaylist(view.createAudioSource(key), null);
    }
}
