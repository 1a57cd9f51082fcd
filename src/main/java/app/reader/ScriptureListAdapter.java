/*
 * Adapts a list of ContentValues verse rows to views for either FavoritesFragment (mode 0) or
 * HighlightsFragment (mode 1); which constructor runs fixes the mode. Each constructor reads font
 * size, Bible version and the fill-in flag from the default shared preferences once. getView
 * reuses a recycled row's holder when one is given, decodes bibleID into a VerseLocation, and
 * shows either the reference plus HTML verse text or the reference alone. The two modes differ in
 * row layout and in how they find and store views and holders.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.binding.ScriptPanelBinding;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class ScriptureListAdapter extends ArrayAdapter {
  public PopupMenu contextMenu;
  public final LayoutInflater inflater;
  public final ArrayList items;
  public final Context context;
  public final androidx.fragment.app.Fragment host;
  /**
   * Passed in by the host; HighlightsFragment supplies its count of other highlights.
   */
  public final int sourceType;
  public final String bibleVersion;
  public final float fontScale;
  public boolean fillInScripture;
  public final int mode;

  public ScriptureListAdapter(HighlightsFragment parent, Context context, ArrayList data, int sourceType) {
    super(context, 0, data);
    this.contextMenu = null;
    this.mode = 1;
    this.context = context;
    // context must be a BibleReaderActivity; any other Context fails this cast.
    Context myContext = (BibleReaderActivity) context;
    SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
    this.items = data;
    // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE.
    this.inflater = (LayoutInflater) myContext.getSystemService("layout_inflater");
    this.host = parent;
    this.sourceType = sourceType;
    final int fontSize = myPreferences.getInt("FONT_SIZE", 110);
    // 110 is the baseline. FONT_SIZE 132 gives a scale of 1.2, so references draw at 21.6 and
    // verse text at 19.2; the default gives 1.0, 18 and 16.
    this.fontScale = (float) fontSize / 110;
    // Upper case for display in the reference line; each row keeps a lower-case copy in its
    // holder.
    this.bibleVersion = myPreferences.getString("BIBLE_VERSION_01", "kjv").toUpperCase();
    this.fillInScripture = myPreferences.getBoolean("SCRIPTURE_FILLIN", true);
  }

  /**
   * Same setup as the HighlightsFragment constructor except for mode 0 and the host type.
   */
  public ScriptureListAdapter(FavoritesFragment parent, Context context, ArrayList data, int sourceType) {
    super(context, 0, data);
    this.contextMenu = null;
    this.mode = 0;
    this.context = context;
    Context myContext = (BibleReaderActivity) context;
    SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
    this.items = data;
    this.inflater = (LayoutInflater) myContext.getSystemService("layout_inflater");
    this.host = parent;
    this.sourceType = sourceType;
    final int fontSize = myPreferences.getInt("FONT_SIZE", 110);
    this.fontScale = (float) fontSize / 110;
    this.bibleVersion = myPreferences.getString("BIBLE_VERSION_01", "kjv").toUpperCase();
    this.fillInScripture = myPreferences.getBoolean("SCRIPTURE_FILLIN", true);
  }

  /**
   * Both modes count the same list, so the switch gives the same result either way.
   */
  @Override public final int getCount() {
    switch (this.mode) {
      case 0:
        return this.items.size();

      default:
        return this.items.size();
    }
  }

  @Override public final Object getItem(int position) {
    switch (this.mode) {
      case 0:
        return (ContentValues) this.items.get(position);

      default:
        return (ContentValues) this.items.get(position);
    }
  }

  /**
   * Each row needs an _id value. getAsLong returns a Long that is unboxed here, so a row without
   * one throws.
   */
  @Override public final long getItemId(int position) {
    switch (this.mode) {
      case 0:
        return ((ContentValues) items.get(position)).getAsLong("_id");

      default:
        return ((ContentValues) items.get(position)).getAsLong("_id");
    }
  }

  @Override public final View getView(int position, View convertView, ViewGroup parent) {
    switch (this.mode) {
      case 0:
        FavoritesFragment myParent = (FavoritesFragment) this.host;
        ContentValues entry = (ContentValues) this.items.get(position);
        // if this row is not already filled in then inflate and get view references
        TextView scriptRefOnly, scriptRef, scriptText;
        ScriptPanelBinding binding;
        CommentaryRowHolder holder;
        // A null convertView means a new row: it is inflated against parent without attaching and
        // gets a fresh holder. Otherwise the holder comes from the recycled row's tag.
        if (convertView == null) {
          View view = this.inflater.inflate(R.layout.my_favorites_item_entry, parent, false);
          binding = ScriptPanelBinding.bind(view);
          holder = new CommentaryRowHolder();
          scriptRefOnly = (TextView) binding.scriptRefOnly;
          scriptRef = (TextView) binding.scriptRef;
          scriptText = (TextView) binding.scriptText;
          holder.titleView = scriptRefOnly;
          holder.dateView = scriptRef;
          holder.authorView = scriptText;
        } else {
          binding = ScriptPanelBinding.bind(convertView);
          holder = (CommentaryRowHolder) convertView.getTag();
          scriptRefOnly = holder.titleView;
          scriptRef = holder.dateView;
          scriptText = holder.authorView;
        }
        // binding comes from bind() in both paths, so the text group is found the same way for new
        // and reused rows.
        LinearLayout scriptTextGroup = (LinearLayout) binding.linearLayout;

        String searchText;
        // VerseLocation is built from the row's bibleID and supplies the book title, chapter and
        // verse for the reference.
        final VerseLocation vi = new VerseLocation(entry.getAsLong("bibleID"));
        searchText = entry.getAsString("scriptText");

        holder.bookId = vi.verse;
        holder.chapterNum = entry.getAsInteger("_id");
        holder.verseNum = position;
        holder.text = this.bibleVersion.toLowerCase();

        // Full text is shown only when fill-in is on and scriptText is not the empty string.
        // Otherwise only the reference line shows, without the version.
        if (this.fillInScripture && !"".equals(searchText)) {
          scriptTextGroup.setVisibility(View.VISIBLE);
          scriptRefOnly.setVisibility(View.GONE);
          scriptRef.setText(myParent.getString(R.string.book_chapter_verse_bible, vi.bookTitle, vi.chapterOffset, vi.verseInChapter, this.bibleVersion));
          Object lock = BibleReaderActivity.lock;
          // Flag 0 is Html.FROM_HTML_MODE_LEGACY.
          scriptText.setText(Html.fromHtml(searchText, 0));
          scriptRef.setTextSize(18 * this.fontScale);
          scriptText.setTextSize(16 * this.fontScale);
        } else {
          scriptTextGroup.setVisibility(View.GONE);
          scriptRefOnly.setVisibility(View.VISIBLE);
          scriptRefOnly.setText(myParent.getString(R.string.book_chapter_verse, vi.bookTitle, vi.chapterOffset, vi.verseInChapter));
          scriptRefOnly.setTextSize(18 * this.fontScale);
        }
        // content_more image button
        ImageView more_image = (ImageView) binding.contentMore;
        // setOnClickListener replaces the listener a recycled row had, so each bind installs a new
        // one.
        more_image.setOnClickListener(new com.google.android.material.datepicker.n_2(19, this));

        RelativeLayout note = (RelativeLayout) binding.root;
        // The holder is attached to the root returned here; the convertView path above reads it
        // back from that tag.
        note.setTag(holder);

        return note;
      // Covers any mode other than 0; only the HighlightsFragment constructor sets one, namely 1.
      default:
        HighlightsFragment myParent2 = (HighlightsFragment) this.host;
        ContentValues entry2 = (ContentValues) this.items.get(position);
        // if this row is not already filled in then inflate and get view references
        TextView scriptRefOnly2, scriptRef2, scriptText2;
        final HighlightViewHolder2 holder2;
        View row2;
        if (convertView == null) {
          // Inflated with no parent, so the layout's root parameters are not applied. Unlike mode
          // 0, the holder is tagged on the row at once.
          row2 = this.inflater.inflate(R.layout.my_highlights_item_entry, null);
          holder2 = new HighlightViewHolder2();
          scriptRefOnly2 = (TextView) row2.findViewById(R.id.script_ref_only);
          scriptRef2 = (TextView) row2.findViewById(R.id.script_ref);
          scriptText2 = (TextView) row2.findViewById(R.id.script_text);
          holder2.swatchView = scriptRefOnly2;
          holder2.countView = scriptRef2;
          holder2.nameView = scriptText2;
          row2.setTag(holder2);
        } else {
          row2 = convertView;
          holder2 = (HighlightViewHolder2) row2.getTag();
          scriptRefOnly2 = holder2.swatchView;
          scriptRef2 = holder2.countView;
          scriptText2 = holder2.nameView;
        }

        // Looked up with findViewById on every call; it is not cached in the holder.
        View scriptTextGroup2 = row2.findViewById(R.id.linearlayout1);

        String searchText2;
        final VerseLocation vi2 = new VerseLocation(entry2.getAsLong("bibleID"));
        searchText2 = entry2.getAsString("scriptText");

        holder2.highlightId = vi2.verse;
        holder2.position = position;
        holder2.version = this.bibleVersion.toLowerCase();

        // Same choice as mode 0: full text only with fill-in on and a non-empty scriptText.
        if (this.fillInScripture && !"".equals((searchText2))) {
          scriptTextGroup2.setVisibility(View.VISIBLE);
          scriptRefOnly2.setVisibility(View.GONE);
          scriptRef2.setText(myParent2.getString(R.string.book_chapter_verse_bible, vi2.bookTitle, vi2.chapterOffset, vi2.verseInChapter, this.bibleVersion));
          Object lock2 = BibleReaderActivity.lock;
          scriptText2.setText(Html.fromHtml(searchText2, 0));
          scriptRef2.setTextSize(18 * this.fontScale);
          scriptText2.setTextSize(16 * this.fontScale);
        } else {
          scriptTextGroup2.setVisibility(View.GONE);
          scriptRefOnly2.setVisibility(View.VISIBLE);
          scriptRefOnly2.setText(myParent2.getString(R.string.book_chapter_verse, vi2.bookTitle, vi2.chapterOffset, vi2.verseInChapter));
          scriptRefOnly2.setTextSize(18 * this.fontScale);
        }
        // content_more image button
        View more_image2 = row2.findViewById(R.id.content_more);
        more_image2.setOnClickListener(new com.google.android.material.datepicker.n_2(21, this));

        return row2;
    }
  }
}
