/*
 * A click listener whose branches, for mode 0 and any other mode, only read a static adapter field
 * into a local and return.
 */
package app.reader;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
	public final int mode;

	public NoOpClickListener(int i) {
		this.mode = i;
	}

	/// Intentionally does nothing.
	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0 : {
				int headerMode = CommAdapter.HEADER_MODE;
				return;
			}
			default : {
				int headerType = AuthorListAdapter.ITEM_TYPE_HEADER;
				return;
			}
		}
	}
}
