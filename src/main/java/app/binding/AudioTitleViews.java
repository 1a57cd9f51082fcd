package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.woxthebox.draglistview.DragListView;

import org.zendalin.blb.R;
import rootview.RootViewHolder;

/**
 * Bindings of three layouts: the default action bar (the 4-view constructor; navigationIcon is
 * its abs_cancel icon), the audio controls (the 12-view constructor; titleView and artistView
 * show the playing item) and the manage-bibles list (inflate). Fields of the other layouts stay
 * null.
 */
public final class AudioTitleViews implements RootViewHolder {
    public final View root;
    public ImageView navigationIcon;
    public TextView titleView;
    public TextView artistView;
    public DragListView dragList;
    public LinearLayout parallelLayout;

    public AudioTitleViews(RelativeLayout root, ImageView versionView, ImageView navigationIcon, TextView titleView) {
        this.root = root;
        this.navigationIcon = navigationIcon;
        this.titleView = titleView;
    }

    public AudioTitleViews(ConstraintLayout root, TextView artistView, SwitchCompat continuousView, ImageView nextView,
            ImageView speedMinusView, ImageView speedPlusView, TextView speedValueView, ImageView playView,
            ImageView previousView, SwitchCompat repeatView, ImageView resetView, TextView titleView) {
        this.root = root;
        this.artistView = artistView;
        this.titleView = titleView;
    }

    private AudioTitleViews(LinearLayout root, DragListView dragList, LinearLayout parallelLayout) {
        this.root = root;
        this.dragList = dragList;
        this.parallelLayout = parallelLayout;
    }

    /** The manage-bibles list: a DragListView under a parallel-version header that starts hidden. */
    public static AudioTitleViews inflate(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.manage_bibles_main, container, false);
        return new AudioTitleViews(root, root.findViewById(R.id.mb_list), root.findViewById(R.id.mb_parallel_layout));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
