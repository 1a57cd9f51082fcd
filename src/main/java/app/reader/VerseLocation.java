/*
 * Decodes a packed verse number into book, chapter and verse fields using the AdvancedKeywords
 * tables, and marks the result invalid when it falls outside them. Every constructor except the
 * empty one ends in setVerse: setChapterVerse and setBookVerse first turn a book and an in-book
 * chapter into a whole-Bible chapter via bookOffsets, and out-of-range chapters fall back to 1001,
 * chapter 1 verse 1.
 */
package app.reader;

import java.util.Locale;

/**
 * A Bible position encoded as chapter * 1000 + verse, where the chapter
 * number counts across the whole Bible.
 */
public final class VerseLocation {
    public int bookIndex;
    public String bookName;
    public String bookTitle;
    public int chapter;
    public int chapterOffset;
    public int verse;
    public int verseCount;
    public int verseInChapter;
    public int testament;
    public int chapterVerseCount;
    public int lastVerseNumber;
    public int firstVerse;
    public int lastVerse;
    public boolean invalid;

    public VerseLocation(long verse) {
        setVerse((int) verse);
    }
    public VerseLocation(){
        super();
    }
    public VerseLocation(int bookNumber, int chapter) {
        setChapterVerse(bookNumber, chapter, 1);
    }

    public VerseLocation(int bookNumber, int chapter, int verse) {
        setChapterVerse(bookNumber, chapter, verse);
    }

    public VerseLocation(int chapter, String book, int verse) {
        setBookVerse(chapter, book, verse);
    }

    public final void setVerse(int verse) {
        // The upper bound is the last verse of the last chapter of book 66, packed the same way.
        Integer[] verseCounts = AdvancedKeywords.chapterVerseCounts[66];
        int lastWit = verseCounts.length;
        int minVerseIdx = (lastWit + AdvancedKeywords.bookOffsets[66]) * 1000;
        int maxVerseIdx = verseCounts[lastWit - 1] + minVerseIdx;

        this.verse = verse;
        chapter = verse / 1000;
        firstVerse = chapter * 1000 + 1;
        bookIndex = 0;
        bookName = null;
        chapterOffset = 0;
        verseInChapter = verse - chapter * 1000;
        invalid = true;

        // Anything below 1001 or above that bound keeps invalid set and skips the lookup.
        if (verse > maxVerseIdx || verse < 1001)
            return;
        // Keeps the last book whose offset is below the chapter, so bookOffsets must rise with the
        // index; if bookOffsets[2] were 50, chapter 53 would land in book 2 at chapterOffset 3.
        for (int idx = 1; idx <= 66 && AdvancedKeywords.bookOffsets[idx] < chapter; idx++)
            bookName = AdvancedKeywords.bookNames[idx];
        if (bookName == null)
            return;

        invalid = false;
        if (AdvancedKeywords.bookIndexes.containsKey(bookName)) {
            Integer idx = (Integer) AdvancedKeywords.bookIndexes.get(bookName);

            if (idx != null) {
                bookIndex = idx;
                // Indexes above 39 count as testament 2, the rest as 1.
                testament = (idx > 39 ? 2 : 1);
                bookTitle = (String) AdvancedKeywords.bookTitles.get(bookName);
                chapterOffset = chapter - AdvancedKeywords.bookOffsets[bookIndex];
                chapterVerseCount = AdvancedKeywords.chapterVerseCounts[bookIndex].length;
                verseCount = AdvancedKeywords.chapterVerseCounts[bookIndex][chapterOffset - 1];
                lastVerseNumber = (chapterVerseCount - chapterOffset) + chapter;
                Integer lastCh = AdvancedKeywords.chapterVerseCounts[bookIndex][chapterVerseCount - 1];
                // firstVerse and lastVerse bound the chapter in packed form: with chapter 53 and
                // 31 verses, 53001 to 53031.
                lastVerse = firstVerse + verseCount - 1;
            } else
                invalid = true;
        } else
            invalid = true;

        if (chapterOffset > chapterVerseCount)
            invalid = true;
        // Verse 0 or one past the chapter's count is flagged invalid.
        if (verseInChapter < 1 || verseInChapter > verseCount)
            invalid = true;
    }

    public final void setChapterVerse(int bookNumber, int chapter, int verseInChapter) {
        int numChapters;

        if (bookNumber > 66 || bookNumber <= 0 ||
                chapter <= 0 || chapter > AdvancedKeywords.chapterVerseCounts[bookNumber].length) {
            setVerse(1001);
            return;
        }

        numChapters = AdvancedKeywords.bookOffsets[bookNumber] + chapter;
        // With bookOffsets[2] of 50, book 2 chapter 3 verse 5 packs as 53005.
        setVerse(numChapters * 1000 + verseInChapter);
    }

    public final void setBookVerse(int chapter, String book, int verseInChapter) {
        String bookCode;

        // Names are lowercased in Locale.US, then mapped through bookAliases to a code that
        // bookIndexes must also hold.
        if ((bookCode = (String) AdvancedKeywords.bookAliases.get(book.toLowerCase(Locale.US))) != null &&
                AdvancedKeywords.bookIndexes.containsKey(bookCode)) {
            Integer bn = (Integer) AdvancedKeywords.bookIndexes.get(bookCode);

            if (bn != null) {
                int idx = bn;
                int numChapters = AdvancedKeywords.chapterVerseCounts[idx].length;

                if (chapter <= 0 || chapter > numChapters) {
                    setVerse(1001);
                    return;
                }

                numChapters = AdvancedKeywords.bookOffsets[idx] + chapter;
                setVerse(numChapters * 1000 + verseInChapter);
                return;
            }
        }
        invalid = true;
        setVerse(1001);
    }
}
