package app.reader;

/**
 * A passage reference read from text by ReferenceParser.parseReference. Chapters and verses count
 * within the book; the two references are verse ids (chapter id * 1000 + verse).
 */
public final class ParsedReference {
    public boolean incomplete;
    public boolean invalid;
    public String bookKey;
    public String bookId;
    public int startChapter;
    public int endChapter;
    public int startVerse;
    public int endVerse;
    public int startReference;
    public int endReference;
    /** The verse to open, 0 when the text named none. */
    public int verseId;
    /** True when the text is to be searched rather than opened as a passage. */
    public boolean isSearchQuery;
}
