/*
 * Holds the views of a scripture row. bind looks up its five child views by id in a fixed order
 * and builds the holder only when all five are present. getRoot returns the root as the
 * RelativeLayout that bind received.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.c4_2;

import org.zendalin.blb.R;

import rootview.RootViewHolder;

/**
 * Binding of a scripture row: its reference, the reference alone, its text, the text group and
 * the "more" icon.
 */
public final class ScriptPanelBinding implements RootViewHolder {
    /**
     * Stored untyped. getRoot casts it to RelativeLayout, so a holder built through the
     * constructor with any other root type fails there with ClassCastException.
     */
    public final Object root;
    public Object contentMore;
    public Object linearLayout;
    public Object scriptRef;
    public Object scriptRefOnly;
    public Object scriptText;

    public ScriptPanelBinding(Object contextualFlags, Object bottomAnchorFlag, Object actionBarFlagsGroup, Object topAnchorFlag, Object topAnchorFlagsGroup, Object contextualFlagsPopup) {
        this.root = contextualFlags;
        this.contentMore = bottomAnchorFlag;
        this.linearLayout = actionBarFlagsGroup;
        this.scriptRef = topAnchorFlag;
        this.scriptRefOnly = topAnchorFlagsGroup;
        this.scriptText = contextualFlagsPopup;
    }
    public static ScriptPanelBinding bind(View view) {
        // i is set before each lookup, so the exception at the end names the first id whose lookup
        // gave null. For example, a missing script_ref stops the method before the last two
        // lookups.
        int i = R.id.content_more;
        ImageView imageView = (ImageView) c4_2.w(view, i);
        if (imageView != null) {
            i = R.id.linearlayout1;
            LinearLayout linearLayout = (LinearLayout) c4_2.w(view, i);
            if (linearLayout != null) {
                i = R.id.script_ref;
                TextView textView = (TextView) c4_2.w(view, i);
                if (textView != null) {
                    i = R.id.script_ref_only;
                    TextView textView2 = (TextView) c4_2.w(view, i);
                    if (textView2 != null) {
                        i = R.id.script_text;
                        TextView textView3 = (TextView) c4_2.w(view, i);
                        if (textView3 != null) {
                            // A root of any other layout type throws ClassCastException here.
                            return new ScriptPanelBinding((RelativeLayout) view, imageView, linearLayout, textView, textView2, textView3);
                        }
                    }
                }
            }
        }
        // Reached only when one of the five lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    @Override // views.HasRootView
    public View getRoot() {
        return (RelativeLayout) this.root;
    }
}
