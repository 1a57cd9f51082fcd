package app.reader;

import android.widget.TextView;

/** View reference box.
 *
 */
public final class ItemViewRefs {

	/** Label reference.
	 *
	 */
	public TextView label;
	/** View box top.
	 *
	 */
	public int top;
	/** View box left.
	 *
	 */
	public int left;
	/** View box width.
	 *
	 */
	public int width;

}
