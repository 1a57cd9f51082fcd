package androidx.emoji2.text;

import app.reader.JsBibleBridge;
import app.reader.PrefaceDialog;

/**
 * Runnable posted from a page script bridge. mode 20 opens the preface of version key at the
 * verses verseIds.
 */
public final class n_2 implements Runnable {
    public final int mode;
    public final Object owner;
    public final String key;
    public final String verseIds;

    public n_2(Object owner, String key, String verseIds, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
        this.verseIds = verseIds;
    }

    @Override
    public final void run() {
        new PrefaceDialog(((JsBibleBridge) this.owner).activity, this.key, this.verseIds);
    }
}
