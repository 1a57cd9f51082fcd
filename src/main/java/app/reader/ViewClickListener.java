package app.reader;

import android.view.View;
import android.webkit.WebView;

/**
 * The "top" button of a page (mode 1): scrolls the WebView back to its start.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final WebView webView;
    public final int mode;

    public ViewClickListener(WebView webView, int mode) {
        this.webView = webView;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        this.webView.scrollTo(0, 0);
    }
}
