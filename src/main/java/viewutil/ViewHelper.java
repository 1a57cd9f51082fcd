package viewutil;

import android.view.View;
import android.view.ViewGroup;

/**
 * View tree helpers.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    /**
     * Makes replacement the only content of container, filling it. The container itself stays in
     * place, so a fragment whose root it is keeps a view it can remove later.
     */
    public static void replaceContent(ViewGroup container, View replacement) {
        container.removeAllViews();
        container.addView(replacement, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
