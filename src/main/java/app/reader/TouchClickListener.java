/*
 * Turns every touch event the view receives into a performClick call in both modes and returns
 * true, so the view's own touch handling does not run.
 */
package app.reader;

import android.view.MotionEvent;
import android.view.View;

public final class TouchClickListener implements View.OnTouchListener {
	public final int mode;

	public TouchClickListener(int i) {
		this.mode = i;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		switch (mode) {
			case 0 :
				view.performClick();
				break;
			default :
				view.performClick();
				break;
		}
		return true;
	}
}
