/*
 * Keeps only the starting book name and chapter name of a range; the constructor ignores all its
 * other arguments.
 */
package app.reader;

public final class VerseRange
{
    public final String bookName;
    public final String chapterLabel;

    public VerseRange(int startRecord, int endRecord, String startBookName, String startBookAbbr,
                      int startChapterRecord, String startChapterName, int endBookRecord,
                      String endBookName, int endBookAbbr, String endChapterName)
    {
        this.bookName = startBookName;
        this.chapterLabel = startChapterName;
    }
}
