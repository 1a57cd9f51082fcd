/*
 * Adapts an insertion-ordered map from group title to a list of VerseRange entries for an
 * expandable list. Group positions index groupKeys, a copy of the map's keys taken in the
 * constructor, and child positions index the list stored under that key in childrenByGroup. Group
 * rows and child rows inflate the same CommSectionBinding layout and differ only by bold text and
 * padding. Each row view keeps its holder in its tag, so a recycled view reuses the label it
 * already found. Keys added to the map later are never shown, because groupKeys is not rebuilt.
 */
package app.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import app.binding.CommSectionBinding;
import org.zendalin.blb.BibleReaderActivity;

/**
 * Expandable list adapter: each group title lists its entries.
 */
public final class BibleGroupAdapter extends BaseExpandableListAdapter {
  public final Context context;
  public final LayoutInflater inflater;
  public final ArrayList<String> groupKeys;                   // group titles
  public final LinkedHashMap<String, List<VerseRange>> childrenByGroup;  // entries of each group
  public final CommentaryAuthorFragment owner;

  public BibleGroupAdapter(CommentaryAuthorFragment parent, BibleReaderActivity biblereader,
                    LinkedHashMap<String, List<VerseRange>> bibleListMap)
  {
    owner         = parent;
    context       = biblereader.getApplicationContext();
    inflater      = (LayoutInflater) biblereader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The copy fixes group order to the map's insertion order at this moment; for example, keys
    // "A" then "B" become groups 0 and 1.
    groupKeys     = new ArrayList<>(bibleListMap.keySet());
    childrenByGroup = bibleListMap;
  }

  /** Converts a density-independent pixel value to screen pixels. */
  public int dpToPx(float dp) {
    // applyDimension multiplies by the display density and the cast truncates, so at density 2.0
    // dpToPx(50) is 100, and at 1.5 dpToPx(5) is 7.5, which becomes 7.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  @Override
  public Object getChild(int group, int child) {
    // A group outside groupKeys throws IndexOutOfBoundsException, and a key whose list is null
    // fails here with NullPointerException instead of later.
    List<VerseRange> children = childrenByGroup.get(groupKeys.get(group));
    Objects.requireNonNull(children);
    return children.get(child);
  }

  @Override
  public long getChildId(int group, int child) {
    // The id is only the position within its group, so ids repeat across groups, which matches
    // hasStableIds returning false.
    return child;
  }

  @Override
  public View getChildView(int group, int child, boolean isLast, View convertView, ViewGroup parent) {
    ChildViewHolder holder;
    final VerseRange data = (VerseRange) getChild(group, child);
    // A fresh row gets a new holder and a 50dp left indent, deeper than the 30dp used for groups.
    // A recycled row already has both, and only its tag is read.
    if (convertView == null) {
      final CommSectionBinding binding = CommSectionBinding.inflate(inflater, parent);
      holder = new ChildViewHolder();
      holder.label = binding.textView;
      holder.label.setPadding(dpToPx(50), dpToPx(5), 0, dpToPx(5));
      convertView = binding.rootLayout;
    } else {
      holder = (ChildViewHolder) convertView.getTag();
    }
    // The cast above assumes every convertView passed here was built by this method and already
    // carries a ChildViewHolder.
    convertView.setTag(holder);

    // Load the local and display values
    holder.title = data.bookName;
    // toLowerCase without a Locale follows the device's default locale.
    holder.shortName = data.chapterLabel.toLowerCase();
    holder.label.setText(holder.title);

    // A new listener, built from the value 17 and this adapter, replaces any earlier one on every
    // bind.
    convertView.setOnClickListener(new com.google.android.material.datepicker.n_2(17, this));

    return convertView;
  }

  @Override
  public int getChildrenCount(int group) {
    List<VerseRange> children = childrenByGroup.get(groupKeys.get(group));
    Objects.requireNonNull(children);
    return children.size();
  }

  @Override
  public Object getGroup(int group) {
    return groupKeys.get(group);
  }

  @Override
  public int getGroupCount() {
    return groupKeys.size();
  }

  @Override
  public long getGroupId(int group) {
    return group;
  }

  @Override
  public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
    TitleHolder holder;
    final String title = groupKeys.get(group);
    // Bold text and the 30dp left and 15dp vertical padding are set only when a row is inflated,
    // because recycled rows keep them.
    if (convertView == null) {
      final CommSectionBinding binding = CommSectionBinding.inflate(inflater, parent);
      holder = new TitleHolder();
      holder.label = binding.textView;
      holder.label.setTypeface(null, Typeface.BOLD);
      holder.label.setPadding(dpToPx(30), dpToPx(15), 0, dpToPx(15));
      convertView = binding.rootLayout;
    } else {
      holder = (TitleHolder) convertView.getTag();
    }

    holder.label.setText(title);
    convertView.setTag(holder);

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int group, int child) {
    // Children report not selectable, so taps reach a child row only through the click listener
    // set on its view in getChildView.
    return false;
  }
}
