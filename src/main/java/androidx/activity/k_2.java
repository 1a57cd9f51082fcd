package androidx.activity;

import app.reader.NoteEditorFragment;
import org.zendalin.blb.BibleView;

/**
 * Runnable posted by a screen. mode 27 is BibleView's refresh on resume, 28 NoteEditorFragment's
 * autosave.
 */
public final class k_2 implements Runnable {
    public final int mode;
    public final Object owner;

    public k_2(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 27:
                // The keyboard of a closed search or dialog does not stay over the page.
                ((BibleView) this.owner).activity.refreshUi();
                return;
            default: {
                NoteEditorFragment editor = (NoteEditorFragment) this.owner;
                String title = editor.titleEdit.getText().toString();
                String body = editor.bodyEdit.getText().toString();
                // Saved without the confirmation that checkAndSave shows for an empty title or body.
                if (!title.isEmpty() && !body.isEmpty()) {
                    editor.saveNote(title, body);
                }
                return;
            }
        }
    }
}
