/*
 * Click listener that scrolls the given WebView back to its top-left corner; both branches of the
 * switch on kind perform that same scroll.
 */
package app.reader;

import android.view.View;
import android.webkit.WebView;

public final class ScrollToTopListener implements View.OnClickListener {
    public final int kind;
    public final WebView webView;

    public ScrollToTopListener(WebView webView, int kind) {
        this.kind = kind;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        switch (kind){
            case 0:
                this.webView.scrollTo(0, 0);
            return;
            default:
                this.webView.scrollTo(0, 0);
            return;
        }
    }

}
