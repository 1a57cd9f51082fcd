/*
 * Handles taps on a link in text according to kind. Kind 0 opens the URL in whatever app can view
 * it. Other kinds move the Bible view to a verse named in a blb link and then pop the back stack.
 */
package app.reader;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import org.zendalin.blb.BibleView;

public final class LinkSpan extends ClickableSpan {
    public final int kind;
    public final Object target; // AuthorLoadTask when kind is 0, otherwise AdvancedSearchFragment
    public final URLSpan span;

    public LinkSpan(Object viewBinding, URLSpan span, int index) {
        this.kind = index;
        this.target = viewBinding;
        this.span = span;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0 -> {
                Uri url = Uri.parse(this.span.getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // If resolveActivity returns null, no app handles the URL, so the tap does nothing
                // instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(((AuthorLoadTask) this.target).host.activity.getPackageManager()) != null) {
                    ((AuthorLoadTask) this.target).host.startActivity(intent);
                }
            }

            default -> {
                Uri url = Uri.parse(this.span.getURL());

                if ("blb".equals(url.getScheme())) {
                    // Only blb URLs with the path /bibleid/ are handled, and all others are
                    // ignored. The query must be a bare number, so ?1001 gives verse id 1001; any
                    // other query makes parseLong throw.
                    if ("/bibleid/".equals(url.getPath())) {
                        FragmentManager fm = ((AdvancedSearchFragment) this.target).activity.getSupportFragmentManager();
                        BibleView frag = (BibleView) fm.findFragmentByTag("BIBLE_VIEW");

                        if (frag != null) {
                            long verseId = Long.parseLong(Objects.requireNonNull(url.getQuery()));
                            frag.goToVerseId(verseId);
                        }

                        // The back stack is popped even when no BIBLE_VIEW fragment is found.
                        fm.popBackStack();
                    }
                }
            }
        }
    }
}
