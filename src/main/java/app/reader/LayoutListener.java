/*
 * Calls refreshUi on the about screen's activity once, after the first global layout of the given
 * layout.
 */
package app.reader;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AboutFragment fragment;
    public final RelativeLayout layout;

    public LayoutListener(AboutFragment fragment, RelativeLayout relativeLayout) {
        this.fragment = fragment;
        this.layout = relativeLayout;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps later layout passes from triggering another refresh.
        this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.fragment.activity.refreshUi();
    }
}
