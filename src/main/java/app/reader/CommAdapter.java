/*
 * Feeds a list in one of two fixed modes, chosen by which constructor runs: mode 0 shows CommItem
 * rows for a commentary author, and mode 1 shows AudioContentItem rows. In mode 0, state holds a
 * ScriptureRef and icon holds a chevron; in mode 1, icon holds a video icon and state holds an
 * audio icon. Because the shared fields hold different types per mode, getCount, getItem and
 * getView all switch on mode before casting items or state. getView reuses rows through a holder
 * object stored as the view tag, and gives each entry row a click listener bound to this adapter.
 */
package app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import app.binding.CommSectionBinding;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class CommAdapter extends ArrayAdapter {
    public static final int HEADER_MODE = 0;
    public final VectorDrawableCompat icon;
    public final LayoutInflater inflater;
    public final ArrayList<?> items;

    /**
     * Set once by the constructor: HEADER_MODE (0) for commentary rows, 1 for audio rows; it
     * decides how items and state are cast.
     */
    public final int mode;
    public final androidx.fragment.app.Fragment owner;
    /**
     * Holds the ScriptureRef in mode 0 and the audio VectorDrawableCompat in mode 1, so it may be
     * cast only after checking mode.
     */
    public final Object state;

    public CommAdapter(CommentaryAuthorFragment owner, BibleReaderActivity activity, ScriptureRef ref, ArrayList<CommItem> items) {
        // No list is handed to the superclass here; the row count and items come from the
        // overridden getCount and getItem, which read this.items directly.
        super(activity.getApplicationContext(), 0);
        this.mode = HEADER_MODE;
        this.owner = owner;
        this.items = items;
        this.state = ref;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.icon = activity.createTintedIcon(R.drawable.ic_right_chevron, 18, -7829368);
    }

    public CommAdapter(AuthorAudioFragment owner, BibleReaderActivity activity, ArrayList<AudioContentItem> items) {
        super(activity.getApplicationContext(), 0, items);
        this.mode = 1;
        Context app = activity.getApplicationContext();
        this.owner = owner;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.icon = activity.createTintedIcon(R.drawable.ic_video_comms, 24, app.getColor(R.color.grey));
        // The audio icon is kept in state, next to the video icon in icon, so getView can pick one
        // per row.
        this.state = activity.createTintedIcon(R.drawable.ic_audio_comms, 24, app.getColor(R.color.grey));
    }

    @Override
    public int getCount() {
        switch (this.mode) {
            case HEADER_MODE:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (this.mode) {
            case HEADER_MODE:
                return (CommItem) this.items.get(position);
            default:
                return (AudioContentItem) this.items.get(position);
        }
    }

    @Override
    public View getView(int posicition, View recycler, ViewGroup parent) {
        switch (this.mode) {
            case HEADER_MODE:
                ScriptureRef state = (ScriptureRef) this.state;
                CommItem item = (CommItem) this.items.get(posicition);
                int type = item.type;
                CommSectionBinding section = null;
                LayoutInflater inflater = this.inflater;
                ItemViewRefs holder = null;
                if (type == 1) {
                    section = CommSectionBinding.bindGroup(inflater.inflate(R.layout.comm_group_header, parent, false));
                    section.textView.setText(item.title);
                } else {
                    // A recycled view is reused only when its tag holds an ItemViewRefs. Header
                    // rows are tagged with null at the end of this branch, so a header view coming
                    // back as the recycler is inflated afresh instead of being rebound as an
                    // entry.
                    if (recycler != null) {
                        holder = (ItemViewRefs) recycler.getTag();
                    }
                    if (recycler != null && holder != null) {
                        // isDefault on the ScriptureRef picks the layout: false binds the
                        // group-header layout and true the section layout, and the same rule is
                        // applied to recycled and newly inflated views.
                        if (!state.isDefault) {
                            section = CommSectionBinding.bindGroup(recycler);
                        } else {
                            section = CommSectionBinding.bindSection(recycler);
                        }
                    } else {
                        holder = new ItemViewRefs();
                        if (!state.isDefault) {
                            section = CommSectionBinding.bindGroup(inflater.inflate(R.layout.comm_group_header, parent, false));
                            holder.label = section.textView;
                        } else {
                            section = CommSectionBinding.inflate(inflater, parent);
                            holder.label = section.textView;
                        }
                    }
                    if (type == 1) {
                        holder.label.setCompoundDrawables(null, null, null, null);
                    } else {
                        holder.label.setCompoundDrawables(null, null, this.icon, null);
                        holder.label.setCompoundDrawablePadding(50);
                    }
                    // The item's left, top and width are copied onto the holder, which becomes the
                    // row's tag below, so these values travel with the view.
                    holder.left = item.left;
                    holder.top = item.top;
                    holder.width = item.width;
                    holder.label.setText(item.label);
                }
                // Header rows get a touch listener and a no-op click listener rather than the
                // adapter-bound listener built with code 13 that entry rows receive.
                View root = section.getRoot();
                if (type == 1) {
                    root.setOnTouchListener(new TouchClickListener(0));
                    root.setOnClickListener(new NoOpClickListener(0));
                } else {
                    root.setOnClickListener(new com.google.android.material.datepicker.n_2(13, this));
                }
                root.setTag(holder);
                return root;
            default:
                View itemView;
                AudioContentItem audioContentItem = (AudioContentItem) this.items.get(posicition);
                itemView = recycler;
                ItemView holder2;
                // With no recycled view, the row layout is inflated and its audio_title TextView
                // is looked up. If that view is missing, the code fails at once with a
                // NullPointerException naming the resource, rather than later at setText.
                if (recycler == null) {
                    View inflated = this.inflater.inflate(R.layout.comm_author_audio_item, parent, false);
                    TextView titleView = (TextView) com.google.android.gms.internal.measurement.c4_2.w(inflated, R.id.audio_title);
                    if (titleView == null) {
                        String resourceName = inflated.getResources().getResourceName(R.id.audio_title);
                        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                    }
                    itemView = (ConstraintLayout) inflated;
                    holder2 = new ItemView();
                    holder2.text = titleView;
                } else {
                    holder2 = (ItemView) recycler.getTag();
                }
                itemView.setTag(holder2);
                // Position and video link are rewritten on every bind, because a recycled holder
                // still carries the values of the row it last showed.
                holder2.index = posicition;
                String title = audioContentItem.title;
                holder2.label = audioContentItem.videoLink;
                holder2.text.setText(title);
                // A non-null videoLink shows the video icon; a null link falls back to the audio
                // icon kept in state.
                if (holder2.label != null) {
                    holder2.text.setCompoundDrawables(null, null, this.icon, null);
                } else {
                    holder2.text.setCompoundDrawables(null, null, (VectorDrawableCompat) this.state, null);
                }

                itemView.setOnClickListener(new com.google.android.material.datepicker.n_2(16, this));
                return itemView;
        }
    }
}
