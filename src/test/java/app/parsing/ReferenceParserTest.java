package app.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
