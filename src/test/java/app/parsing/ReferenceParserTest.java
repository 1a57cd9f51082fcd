package app.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import app.reader.ParsedReference;

/**
 * The reference parser as the Bible view's search box uses it: a reference opens its verse, and
 * anything that is not a valid reference is searched instead.
 */
public class ReferenceParserTest {

    @Test
    public void referencesOpenTheirFirstVerse() {
        ParsedReference gen = ReferenceParser.parseReference("Gen 1:1");
        assertFalse(gen.invalid || gen.incomplete || gen.isSearchQuery);
        assertEquals(1001, gen.verseId);

        // A bare number after a multi-chapter book names the whole chapter: 1 John 2 (chapter id
        // 1161) has 29 verses.
        ParsedReference chapter = ReferenceParser.parseReference("1 John 2");
        assertEquals("1Jo", chapter.bookId);
        assertFalse(chapter.isSearchQuery);
        assertEquals(1161001, chapter.startReference);
        assertEquals(1161029, chapter.endReference);
    }

    @Test
    public void aNumberAfterAOneChapterBookIsAVerse() {
        ParsedReference jude = ReferenceParser.parseReference("Jude 3");
        assertFalse(jude.invalid);
        assertEquals(1, jude.startChapter);
        assertEquals(3, jude.startVerse);
        assertEquals(3, jude.endVerse);
        assertEquals(1167003, jude.verseId);
        // "Jde" past chapter 1 is Judges.
        assertEquals(216003, ReferenceParser.parseReference("jde 5:3").verseId);
    }

    @Test
    public void anUnknownBookOrAVersePastTheChapterIsSearched() {
        ParsedReference unknown = ReferenceParser.parseReference("Foo 1:1");
        assertTrue(unknown.invalid && unknown.incomplete && unknown.isSearchQuery);
        assertEquals(0, unknown.verseId);

        // John 3 has 36 verses: the range is clamped to the chapter and marked invalid.
        ParsedReference past = ReferenceParser.parseReference("John 3:40");
        assertTrue(past.invalid && past.isSearchQuery);
        assertEquals(1, past.startVerse);
        assertEquals(36, past.endVerse);
    }

    @Test
    public void romanPrefixesDotsAndSpacesAreReadAsReferences() {
        assertEquals(315001, ReferenceParser.parseReference("II Kings 2:1").verseId);
        assertEquals("3Jo", ReferenceParser.parseReference("iii john 4").bookId);
        assertEquals(239002, ReferenceParser.parseReference("ISam 3:2").verseId);
        assertEquals(1000016, ReferenceParser.parseReference("John 3.16").verseId);
        assertEquals(1000016, ReferenceParser.parseReference("John 3 16").verseId);
        assertEquals(1000016, ReferenceParser.parseReference("John 3:16.").verseId);
    }

    @Test
    public void rangesSpanVersesAndChapters() {
        ParsedReference verses = ReferenceParser.parseReference("John 3:16-18");
        assertEquals(1000016, verses.startReference);
        assertEquals(1000018, verses.endReference);
        assertEquals(1000018, ReferenceParser.parseReference("John 3:16--18").endReference);
        // An en dash joins a range too; the end may name another chapter.
        ParsedReference across = ReferenceParser.parseReference("John 3:16\u20134:2");
        assertFalse(across.invalid);
        assertEquals(1001002, across.endReference);
        // Two bare numbers are whole chapters: John 4 has 54 verses.
        assertEquals(1001054, ReferenceParser.parseReference("John 3-4").endReference);
        // A book alone is the whole book.
        ParsedReference book = ReferenceParser.parseReference("gen.");
        assertFalse(book.isSearchQuery);
        assertEquals(50026, book.endReference);
    }

    @Test
    public void continuationsInATextReadAgainstThePreviousBookAndChapter() {
        ArrayList<Integer> ids = new ArrayList<>();
        ReferenceParser.collectReferenceIds("John 3:16; 4:2, 5", ids, null, 0, 0);
        assertEquals(Arrays.asList(1000016, 1001002, 1001005), ids);
    }

    @Test
    public void zeroWidensAndAReversedOrOutOfBookRangeIsSearched() {
        // Verse 0 is the whole chapter, chapter 0 the whole book.
        assertEquals(1000036, ReferenceParser.parseReference("John 3:0").endReference);
        ParsedReference wholeBook = ReferenceParser.parseReference("John 0:5");
        assertEquals(998001, wholeBook.startReference);
        assertEquals(1018025, wholeBook.endReference);

        ParsedReference reversed = ReferenceParser.parseReference("John 3:18-16");
        assertTrue(reversed.isSearchQuery);
        assertEquals(1000018, reversed.endReference);

        // Genesis has 50 chapters: no verse is opened.
        ParsedReference past = ReferenceParser.parseReference("Gen 51");
        assertTrue(past.isSearchQuery);
        assertEquals(0, past.verseId);
    }
}
