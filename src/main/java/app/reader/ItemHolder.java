/*
 * Per-row holder that pairs a list position with its title view.
 */
package app.reader;

import android.widget.TextView;

public final class ItemHolder
{
	public int position;
	public TextView title;
}
