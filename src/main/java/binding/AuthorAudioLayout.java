package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.media3.ui.PlayerControlView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import rootview.RootViewHolder;

/**
 * Binding of an author's audio screen: the sliding panel (the root), the audio Bible icon, the
 * player controls and the item list.
 */
public final class AuthorAudioLayout implements RootViewHolder {
    public final Object context;
    public Object dependencies;
    public Object providerSets;
    public final Object providers;
    public final Object services;
    public AuthorAudioLayout(
            SlidingUpPanelLayout parentLayout,
            ImageView audioBible,
            PlayerControlView bibleAudioPlayer,
            ListView upDownList,
            SlidingUpPanelLayout slidingUpPanelLayout) {
        // parentLayout is the root, and slidingUpPanelLayout is kept separately in
        // dependencies.
        this.context = parentLayout;
        this.providerSets = audioBible;
        this.providers = bibleAudioPlayer;
        this.services = upDownList;
        this.dependencies = slidingUpPanelLayout;
    }
    @Override
    public View getRoot() {
        return (SlidingUpPanelLayout) context;
    }
}
