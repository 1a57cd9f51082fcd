/*
 * Feeds a draggable list of Bible versions. Each item is a Pair of a Long id and a Map of string
 * fields. bindItem fills a VersionViewHolder from that map and from the activity's session
 * bibleStore, which it looks up by the version's lowercase short name. The flags of that
 * BibleVersion decide which action icons appear. Every icon is tagged with the lowercase name, so
 * the shared click listeners can tell rows apart. Both onBindViewHolder overloads call bindItem.
 */
package app.reader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import app.listeners.PageChangeListener;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class BibleListAdapter extends DragItemAdapter {

    public final int itemLayout;
    public final int moveHandleId;
    public final Context appContext;
    public final BibleReaderActivity activity;
    public final BibleMenuClickListener downloadClickListener;
    public final BibleMenuClickListener selectClickListener;
    public final BibleDownloadListener deleteClickListener;
    public String selectedVersion;
    public boolean showSelected;
    public PageChangeListener itemListener;

    /**
     * Calls the base bind first, then sets every per-row view state again, because holders are
     * recycled and may still carry a previous row's icons or highlight.
     */
    public void bindItem(VersionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Map item = (Map) ((Pair) this.mItemList.get(position)).second;
        String versionShortDisplay = (String) item.get("versionShortDisplay");
        String versionLong = (String) item.get("versionLong");

        // versionShort must be present. Its lowercase form becomes the row label, the bibleStore
        // key and the tag of each clickable view.
        String versionId = (String) item.get("versionShort");
        Objects.requireNonNull(versionId);
        holder.label = versionId.toLowerCase();
        View moreInfoView = holder.moreInfoView;

        // The parsed values are discarded, so these steps only throw when installDate or timestamp
        // is missing or is not a whole number.
        String installDate = (String) item.get("installDate");
        Objects.requireNonNull(installDate);
        Long.parseLong(installDate);
        String timestamp = (String) item.get("timestamp");
        Objects.requireNonNull(timestamp);
        Long.parseLong(timestamp);

        holder.shortNameView.setText(versionShortDisplay);
        holder.longNameView.setText(versionLong);
        holder.localOnlineView.setText((CharSequence) item.get("isOnline"));
        holder.languageView.setText((CharSequence) item.get("language"));
        holder.itemView.setTag(mItemList.get(position));
        // Clears the background and hides all four action icons before deciding which ones to
        // show.
        holder.itemView.findViewById(R.id.interior).setBackgroundColor(Color.TRANSPARENT);
        ImageView trashView = holder.trashView;
        trashView.setVisibility(View.GONE);
        ImageView updateView = holder.updateView;
        updateView.setVisibility(View.GONE);
        ImageView updateAnimatedView = holder.updateAnimatedView;
        updateAnimatedView.setVisibility(View.GONE);
        ImageView downloadView = holder.downloadView;
        downloadView.setVisibility(View.GONE);
        BibleReaderActivity activity = this.activity;
        String key = holder.label;
        LinkedHashMap bibleStore = (LinkedHashMap) activity.getSessionValue("bibleStore");
        BibleVersion version = (BibleVersion) bibleStore.get(key);

        // A label that is not in bibleStore leaves every action icon hidden; only the more-info
        // view gets wired below.
        if (version != null) {
            // A version that is not enabled shows the update icon if it has audio. Otherwise, if
            // it is not default and is right-to-left, it shows the download icon. Both icons use
            // deleteClickListener. An enabled version instead shows the animated view and starts
            // its drawable, which must be Animatable.
            if (!version.isEnabled()) {
                boolean hasAudio = version.hasAudio();
                BibleDownloadListener listener = this.deleteClickListener;
                if (hasAudio) {
                    updateView.setVisibility(View.VISIBLE);
                    updateView.setTag(holder.label);
                    updateView.setOnClickListener(listener);
                } else if (!version.isDefault() && version.isRightToLeft()) {
                    downloadView.setVisibility(ImageView.VISIBLE);
                    downloadView.setTag(holder.label);
                    downloadView.setOnClickListener(listener);
                }
            } else {
                updateAnimatedView.setVisibility(View.VISIBLE);
                ((Animatable) updateAnimatedView.getDrawable()).start();
            }

            // Default versions get the trash icon, except the one whose short display name is
            // exactly KJV. This check runs whether or not the version is enabled.
            if (version.isDefault() && !"KJV".equals(version.getVersionShortDisplay())) {
                trashView.setVisibility(ImageView.VISIBLE);
                trashView.setTag(holder.label);
                trashView.setOnClickListener(this.downloadClickListener);
            }
        }

        moreInfoView.setTag(holder.label);
        moreInfoView.setOnClickListener(this.selectClickListener);
        String label = holder.label;
        // selectedVersion is compared first, so it must be non-null even when showSelected is
        // false. It must also be lowercase to match: "kjv" matches a row with versionShort "KJV",
        // while "KJV" matches nothing.
        if (selectedVersion.equals(label) && this.showSelected) {
            TypedArray attributes = this.activity.obtainStyledAttributes(AttrIds.attrIds);
            // Falls back to the mb_selected color when the theme leaves that attribute unset. The
            // typed array is recycled as soon as it has been read.
            int selectedColor = attributes.getColor(25, this.appContext.getColor(R.color.mb_selected));
            attributes.recycle();
            holder.itemView.findViewById(R.id.interior).setBackgroundColor(selectedColor);
        }

    }

    @Override
    public long getUniqueItemId(int position) {
        // The id is the Pair's first element and must be a Long, or the cast throws.
        return (Long) ((Pair) this.mItemList.get(position)).first;
    }

    public BibleListAdapter(BibleReaderActivity activity, String selectedVersion, boolean showSelected, ArrayList itemList) {
        this.itemLayout = R.layout.manage_bibles_item_entry;
        this.moveHandleId = R.id.move_vertical;
        // In bindItem, mode 1 of BibleMenuClickListener goes on the trash icon and mode 0 on the
        // more-info view.
        this.downloadClickListener = new BibleMenuClickListener(this, 1);
        this.deleteClickListener = new BibleDownloadListener(this);
        this.selectClickListener = new BibleMenuClickListener(this, 0);

        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();
        this.selectedVersion = selectedVersion;
        this.showSelected = showSelected;
        this.setItemList(itemList);
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        this.bindItem((VersionViewHolder) holder, position);
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.itemLayout, parent, false);
        return new VersionViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        this.bindItem((VersionViewHolder) holder, position);
    }
}
