package app.reader;

/**
 * Page data of one chapter: its location, the verse and pericope HTML of the left (0) and right
 * (1) columns, and the assembled parts of the page.
 */
public final class BibleTextHolder {
    public VerseLocation location;
    public boolean parallel;
    public int testament;
    public int scrollTo;
    public String[][] texts = new String[2][];
    public String[][] pericopeHtml = new String[2][];
    public String header = "";
    public String html = "";
    public String favorites = "";
    public String copyright = "";
    public String scriptHead = "";
    public String scriptBody = "";
}
