package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import app.reader.BackupFragment;
import app.reader.CommentaryFragment3;
import app.reader.NoteEditorFragment;
import org.zendalin.blb.VerseTapViewFragment;

/**
 * Back handling of a screen. mode 1 is BackupFragment, 2 CommentaryFragment3, 4
 * VerseTapViewFragment; these start disabled and their screen enables them. The NoteEditorFragment
 * callback is always enabled.
 */
public final class j0 extends OnBackPressedCallback {
    public final int mode;
    public final Object owner;

    public j0(int mode, Object owner) {
        super(false);
        this.mode = mode;
        this.owner = owner;
    }

    public j0(NoteEditorFragment editor) {
        super(true);
        this.mode = 0;
        this.owner = editor;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.mode) {
            case 1:
                // Leaves selection mode: the list is read again, unselected, with the browse buttons.
                ((BackupFragment) this.owner).refresh();
                setEnabled(false);
                return;
            case 2: {
                CommentaryFragment3 fragment = (CommentaryFragment3) this.owner;
                fragment.webView.goBack();
                fragment.currentVerse--;
                fragment.updateButtonStates();
                return;
            }
            case 4: {
                VerseTapViewFragment fragment = (VerseTapViewFragment) this.owner;
                fragment.webView.goBack();
                fragment.historyIndex--;
                fragment.updateNavButtons();
                return;
            }
            default:
                // Saves and leaves the editor, or asks first when the title or body is empty.
                ((NoteEditorFragment) this.owner).checkAndSave();
                return;
        }
    }
}
