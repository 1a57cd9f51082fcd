/*
 * Holds the views of one of two layouts in a single set of fields, and variant records which
 * constructor filled them. Variant 0 has a ConstraintLayout root, and variant 1 is the web-view
 * layout built by inflate. inflate inflates vt_web_view, checks every required child in order and
 * passes them to the variant-1 constructor. getRoot uses variant to cast root back to its layout
 * type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerControlView;

import com.google.android.gms.internal.measurement.c4_2;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.woxthebox.draglistview.DragListView;

import org.zendalin.blb.R;

public final class WebViewBinding implements rootview.RootViewHolder {
    public final int variant;
    public final ViewGroup root;
    public final ViewGroup slidingPanel;
    public final View histForwardButton;
    public final View audioPlayer;
    public final ImageView audioBibleButton;
    public final View histTopButton;
    public final View webView;
    public final ImageView histBackButton;

    /**
     * Variant 0 stores the ConstraintLayout root and seven of its views in the shared fields, so
     * the field names do not describe these views.
     */
    public WebViewBinding(ConstraintLayout constraintLayout, LinearLayout linearLayout, ConstraintLayout constraintLayout2, TextView textView, ImageView imageView, DragListView dragListView, ConstraintLayout constraintLayout3, TextView textView2, ImageView imageView2) {
        super();
        this.variant = 0;
        this.root = constraintLayout;
        this.slidingPanel = linearLayout;
        this.histForwardButton = constraintLayout2;
        this.audioPlayer = textView;
        this.audioBibleButton = imageView;
        this.histTopButton = constraintLayout3;
        this.webView = textView2;
        this.histBackButton = imageView2;
    }

    /**
     * Variant 1 receives the panel layout twice, as root and as slidingPanel, because the inflated
     * root view is itself the sliding panel.
     */
    public WebViewBinding(SlidingUpPanelLayout slidingUpPanelLayout, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, SlidingUpPanelLayout slidingUpPanelLayout2, PlayerControlView playerControlView, WebView webView) {
        super();
        this.variant = 1;
        this.root = slidingUpPanelLayout;
        this.audioBibleButton = imageView;
        this.histBackButton = imageView2;
        this.histForwardButton = imageView3;
        this.histTopButton = imageView4;
        this.slidingPanel = slidingUpPanelLayout2;
        this.audioPlayer = playerControlView;
        this.webView = webView;
    }

    /**
     * Inflates without attaching to viewGroup, then checks each required child in order. i holds
     * the id being probed, so the exception names the first one missing. actionbar_bottom must be
     * present but is not passed to the binding.
     */
    public static WebViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View v = layoutInflater.inflate(R.layout.vt_web_view, viewGroup, false);
        int i = R.id.actionbar_bottom;
        if(((RelativeLayout) c4_2.w(v, i)) != null) {
            i = R.id.audioBible;
            ImageView imageView = (ImageView) c4_2.w(v, i);
            if(imageView != null) {
                i = R.id.histBackButton;
                ImageView imageView1 = (ImageView) c4_2.w(v, i);
                if(imageView1 != null) {
                    i = R.id.histForwardButton;
                    ImageView imageView2 = (ImageView) c4_2.w(v, i);
                    if(imageView2 != null) {
                        i = R.id.histTopButton;
                        ImageView imageView3 = (ImageView) c4_2.w(v, i);
                        if(imageView3 != null) {
                            // The inflated root is cast to SlidingUpPanelLayout, so a layout with
                            // another root type throws ClassCastException.
                            SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout)v;
                            i = R.id.verseTapAudioPlayer;
                            PlayerControlView playerControlView = (PlayerControlView)c4_2.w(v, i);
                            if(playerControlView != null) {
                                i = R.id.web_view;
                                WebView webView = (WebView)c4_2.w(v, i);
                                if(webView != null) {
                                    return new WebViewBinding(slidingUpPanelLayout, imageView, imageView1, imageView2, imageView3, slidingUpPanelLayout, playerControlView, webView);
                                }
                            }
                        }
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(i)));
    }

    @Override // views.HasRootView
    public View getRoot() {
        // Variant 0 roots are ConstraintLayouts; any other value, which only the panel constructor
        // sets, returns the SlidingUpPanelLayout.
        switch(this.variant) {
            case 0: {
                return (ConstraintLayout)this.root;
            }
            default: {
                return (SlidingUpPanelLayout)this.root;
            }
        }
    }
}
