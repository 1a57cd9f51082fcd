package app.reader;

import org.zendalin.blb.URIHandler;

/** Value holder with an implementation selector.
 *
 */
public final class HandlerHolder {

	/** Held value.
	 *
	 */
	public final Object value;

	/** Implementation selector.
	 *
	 */
	public final int mode;

	/** Holder for a URI handler.
	 *
	 * @param h URI handler
	 * @param mode Implementation selector
	 */
	public HandlerHolder(final URIHandler h, final int mode) {
    	this.mode = mode;
		this.value = h;
	}

	/** Holder for the process identifier.
	 *
	 */
	public HandlerHolder() {
    	this.mode = 6;
		// Holds the current process ID as decimal text, with the selector fixed at 6.
		this.value = Integer.toString(android.os.Process.myPid());
	}

}
