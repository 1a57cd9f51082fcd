/*
 * Shows a confirmation dialog when a bible row is tapped. The tapped view's tag is the key into
 * the session's "bibleStore" map. Whether that version has audio picks update or download wording
 * for the title and message. Confirming hands the bible and the view to DialogClickListener3, and
 * the built dialog is kept in the dialog field.
 */
package app.reader;

import java.util.LinkedHashMap;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class BibleDownloadListener implements android.view.View.OnClickListener {
    public final BibleListAdapter holder;

    /**
     * Null until the first click, then replaced by each new dialog this listener shows.
     */
    public android.app.AlertDialog dialog;


    public BibleDownloadListener(final BibleListAdapter holder) {
        this.holder = holder;
        this.dialog = null;
    }


    @Override
    public final void onClick(final android.view.View v) {
        final BibleReaderActivity activity = this.holder.activity;
        // The view tag is used as the map key. A key missing from the map gives null here, and the
        // hasAudio call below then throws.
        final BibleVersion bible = (BibleVersion) ((LinkedHashMap) activity.getSessionValue("bibleStore")).get((String) v.getTag());
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        final String dlmsg;

        if (bible.hasAudio()) {
            dlmsg = activity.getString(R.string.bible_update_started, bible.getLanguage());
            builder.setTitle(R.string.bible_update_title);
        } else {
            dlmsg = activity.getString(R.string.bible_download_started, bible.getLanguage());
            builder.setTitle(R.string.bible_download_title);
        }

        builder.setMessage(dlmsg);
        builder.setPositiveButton(R.string.ok, new DialogClickListener3(this, bible, v, 0));
        builder.setNegativeButton(R.string.cancel, new DialogActionListener(6, this));

        this.dialog = builder.create();
        this.dialog.show();
    }

}
