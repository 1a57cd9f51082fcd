package app.reader;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/** One-shot UI thread onLayout implementation.
 *
 */
public final class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	/** Implementation selector: 0 settings menu, anything else advanced search menu.
	 *
	 */
	public final int mode;

	/** Extra reference to parent fragment.
	 *
	 */
	public final Fragment host;

	/** Extra reference to composite view layout.
	 *
	 */
	public final RelativeLayout layout;

	/** One-shot UI thread onLayout implementation.
	 *
	 * @param host UI-thread actor instance
	 * @param layout Composite view layout
	 * @param mode Implementation selector
	 */
	public OneShotLayoutListener(final Fragment host, final RelativeLayout layout, final int mode) {
		this.mode = mode;

		this.host = host;
		this.layout = layout;
	}

	@Override
	public final void onGlobalLayout() {
		switch (this.mode) {
			default:
				// Removed first because global layout fires on every layout pass, so the callback
				// runs only once. The host must be an AdvancedSearchFragment here.
				layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				((AdvancedSearchFragment) this.host).activity.refreshUi();
				break;
			case 0:
				// The same one-shot removal; mode 0 requires a SettingsFragment host.
				layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				((SettingsFragment) this.host).activity.refreshUi();
		}
	}

}
