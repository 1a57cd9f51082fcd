/*
 * Looks up the name of a commentary section and then shows it in the host fragment's header. m0
 * runs the query and keeps the result in sectionName. w0 sets the header text, attaches the header
 * to the host's list and starts the host's loader.
 */
package app.reader;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.l_2;

import androidx.loader.app.LoaderManager;

public final class SectionHeaderFragment extends l_2 {
	public String sectionName;
	public final int sectionId;
	public final int commentaryId;
	public final AuthorAudioFragment host;

	public SectionHeaderFragment(AuthorAudioFragment host, int commentaryId, int sectionId) {
		super(6);
		this.host = host;
		this.commentaryId = commentaryId;
		this.sectionId = sectionId;
	}

	@Override
	public final void m0() {
		// Uses the database shared through AuthorAudioFragment, so it must already be set there.
		BibleDatabase db = AuthorAudioFragment.commentaryDb;
		db.ensureOpen();
        Cursor cursor = db.database.query("commSections", new String[]{"sectionName"},
				"commID=? AND sectionID=?", new String[]{Integer.toString(commentaryId), Integer.toString(sectionId)},
				null, null, null);
		String sectionName;
		if (cursor.moveToFirst()) {
			sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
		} else {
			// If no row matches the commentary and section ids, the header shows an empty name.
			sectionName = "";
		}

		cursor.close();
		this.sectionName = sectionName;
	}

	@Override
	public final void w0() {
        AuthorAudioFragment host = this.host;
		((TextView) host.headerBinding.child).setText(sectionName);
		((ListView) host.layoutBinding.services).addHeaderView((ConstraintLayout) host.headerBinding.root, null, false);
        // Loader 0 is started on the host's fragment, which also receives the callbacks.
        LoaderManager.getInstance(host.selfFragment).initLoader(0, null, host.selfFragment).forceLoad();
        B0();
	}

	@Override
	public final void x0() { }
}
