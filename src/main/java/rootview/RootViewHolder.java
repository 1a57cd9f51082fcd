package rootview;

import android.view.View;

/**
 * A binding of a layout's views, of which getRoot is the outermost.
 */
public interface RootViewHolder {
    View getRoot();
}
