/*
 * Acts on a chosen verse range of the chapter shown by a verse tap menu, with the action fixed at
 * construction. Action 0 appends the passage to a running copy buffer, 1 replaces that buffer, 2
 * offers a favorites category chooser, and any other value opens a share chooser. Each action
 * builds VerseLocation values for every verse from the first to the last. The copy and share
 * actions pair those values with formatted text from the static chapter text array. The static
 * copiedTexts list on the activity is the state shared between the two copy actions.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.util.PassageFormatter;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class VerseActionListener implements VerseRangeListener {
    public final int action;
    public final VerseTapMenuFragment owner;

    public VerseActionListener(VerseTapMenuFragment vtp, int i) {
        this.action = i;
        this.owner = vtp;
    }

    /**
     * verse1 and verse2 are 1-based and inclusive. bibleText is indexed at verse - 1, so verse 1
     * reads element 0 and verse2 must not exceed the array length. When verse1 is greater than
     * verse2, the loops add nothing.
     */
    @Override public final void onRangeSelected(int verse1, int verse2) {
        VerseTapMenuFragment owner = this.owner;
        switch(action) {
            case 0: {
                // Without a clipboard service this action does nothing.
                ClipboardManager clipboard = (ClipboardManager) owner.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = clipboard.getPrimaryClip();
                    // A single verse gives "book chapter:3" and a range gives "book chapter:3-5".
                    // This string becomes the clip's label.
                    final String verseRef = owner.verseRef.bookName + " " + owner.verseRef.chapterOffset +
                            ":" + verse1 + (verse1 < verse2 ? "-" + verse2 : "");

                    final ArrayList verses = new ArrayList<>();
                    // On the first append after the buffer is cleared, the clipboard's current
                    // first item is taken into the buffer. Text copied earlier therefore comes
                    // before the new passage.
                    if(clip!=null && BibleReaderActivity.copiedTexts.isEmpty() && clip.getItemCount()>0) {
                        CharSequence text = clip.getItemAt(0).coerceToText(owner.context);
                        if(text!=null) {
                            BibleReaderActivity.copiedTexts.add(text.toString());
                        }
                    }
                    for (int verse = verse1; verse <= verse2; verse++) {

                        verses.add(new androidx.core.util.Pair(new VerseLocation(owner.verseRef.bookIndex, owner.verseRef.chapterOffset, verse).verse,
                                BibleReaderActivity.formatVerse(VerseTapMenuFragment.bibleVersion, VerseTapMenuFragment.bibleText[verse - 1])));
                    }

                    BibleReaderActivity.copiedTexts.add(PassageFormatter.format(verses, VerseTapMenuFragment.bibleVersion.toUpperCase(), PassageFormatter.buildSuffix(owner.context)));
                    StringBuilder builder = new StringBuilder();
                    // Join all copied texts
                    for (Object text : BibleReaderActivity.copiedTexts) {
                        // Entries are joined with single newlines and no trailing newline, so
                        // ["A", "B"] becomes "A\nB".
                        builder.append(builder.length() > 0 ? "\n" : "").append((String) text);
                    }
                    String plainTextFinal = builder.toString();

                    // Store the text on the clipboard
                    clipboard.setPrimaryClip(new ClipData(new ClipDescription(verseRef, new String[]{"text/plain"}), new ClipData.Item(plainTextFinal)));
                }
                break;
            }
            case 1: {
                ClipboardManager clipboard = (ClipboardManager) owner.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard !=null) {
                    // Clearing first means the clip holds only this passage, and a later append
                    // action builds on it.
                    BibleReaderActivity.copiedTexts.clear();
                    final String verseRef = owner.verseRef.bookName + " " + owner.verseRef.chapterOffset +
                            ":" + verse1 + (verse1 < verse2 ? "-" + verse2 : "");

                    final ArrayList verses = new ArrayList<>();
                    for (int verse = verse1; verse <= verse2; verse++) {

                        verses.add(new androidx.core.util.Pair(new VerseLocation(owner.verseRef.bookIndex, owner.verseRef.chapterOffset, verse).verse,
                                BibleReaderActivity.formatVerse(VerseTapMenuFragment.bibleVersion, VerseTapMenuFragment.bibleText[verse - 1])));
                    }

                    // The buffer now holds exactly one entry, which is why item 0 is what goes
                    // onto the clipboard.
                    BibleReaderActivity.copiedTexts.add(PassageFormatter.format(verses, VerseTapMenuFragment.bibleVersion.toUpperCase(), PassageFormatter.buildSuffix(owner.context)));

                    // Store the text on the clipboard
                    clipboard.setPrimaryClip(ClipData.newPlainText(verseRef, (CharSequence) BibleReaderActivity.copiedTexts.get(0)));
                }
                break;
            }
            case 2: {
                // Add to Favorites
                ArrayList<Integer> verses = new ArrayList<>();
                // Collect the verses in the verse range
                for (int verse=verse1; verse<=verse2; verse++) {
                    verses.add(new VerseLocation(owner.verseRef.bookIndex,
                            owner.verseRef.chapterOffset,
                            verse).verse);
                }
                String[] bibleText = VerseTapMenuFragment.bibleText;

                BibleReaderActivity activity = owner.activity;
                // New Category text view and dialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                ArrayList categoryList = VerseTapMenuFragment.categoryList;
                // The arrays are one longer than the category list because slot 0 is the
                // create-new entry with id -1. Category i goes to slot i + 1, so three categories
                // give four items.
                CharSequence[] categoryItems = new CharSequence[categoryList.size()+1];
                long[] categoryItemIds = new long[categoryList.size()+1];

                // Populate Category select dialog
                categoryItemIds[0] = -1;
                categoryItems[0] = "[Create New]";
                for (int i = 0, categoryListSize = categoryList.size(); i < categoryListSize; i++) {
                    ContentValues b = (ContentValues) categoryList.get(i);
                    // Each id is read as an Integer and widened to long for the chooser's id
                    // array.
                    categoryItemIds[i + 1] = b.getAsInteger("_id");
                    categoryItems[i + 1] = b.getAsString("categoryName");
                }
                // Show Category select dialog
                builder.setTitle("Add Favorite to?");
                // Create the bookmark category selection alert dialog
                builder.setItems(categoryItems, new DialogClickListener3(owner, verses, categoryItemIds, 1));
                builder.setNegativeButton(R.string.cancel, new DialogClickListener(1));
                builder.create().show();
                break;
            }
            default: {
                // The subject shortens the book title "Psalms" to "Psalm" and follows the
                // reference with the upper-cased version in brackets and a fixed suffix.
                final String verseRef = (owner.verseRef.bookTitle.equals("Psalms") ? "Psalm" : owner.verseRef.bookTitle) + " " +
                        owner.verseRef.chapterOffset + ":" + verse1 + (verse1 < verse2 ? "-" + verse2 : "") + " [" + VerseTapMenuFragment.bibleVersion.toUpperCase() + "] from Acme Reader";
                StringBuilder shareText = new StringBuilder();
                final ArrayList verses = new ArrayList<>();
                // Collect the verses in the verse range
                for (int verse = verse1; verse <= verse2; verse++) {

                    verses.add(new androidx.core.util.Pair(new VerseLocation(owner.verseRef.bookIndex, owner.verseRef.chapterOffset, verse).verse,
                            BibleReaderActivity.formatVerse(VerseTapMenuFragment.bibleVersion, VerseTapMenuFragment.bibleText[verse - 1])));
                }

                // The body is the formatted passage, then a fixed footer, then a path of version,
                // lower-cased book name, chapter and range, each part ending in a slash, for
                // example version/book/3/3-5/.
                shareText.append(PassageFormatter.format(verses, VerseTapMenuFragment.bibleVersion.toUpperCase(), PassageFormatter.buildSuffix(owner.context)))
                        .append("\n\nShared via Acme Reader app for Android\nCheck us out online at http://acme-reader.example/")
                        .append(VerseTapMenuFragment.bibleVersion + "/" + owner.verseRef.bookName.toLowerCase() + "/" +
                                owner.verseRef.chapterOffset + "/" + verse1 + (verse1 < verse2 ? "-" + verse2 : "") + "/");
                // A text/plain ACTION_SEND wrapped in a chooser lets the user pick the app that
                // receives the subject and text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, verseRef);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());

                // Start up the dialog
                owner.startActivity(Intent.createChooser(sendIntent, owner.getResources().getString(R.string.vt_share_using)));
                break;
            }
        }
    }
}
