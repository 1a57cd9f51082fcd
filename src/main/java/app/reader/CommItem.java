package app.reader;

/**
 * A row of an author's commentary list: a commentary header (type 1) or one of its sections
 * (type 0). A section carries its author, commentary and section ids in left, top and width.
 */
public final class CommItem {
    public final int type;
    public final String title;
    public final String label;
    public final int left;
    public final int top;
    public final int width;

    public CommItem(String header) {
        this.type = 1;
        this.title = header;
        this.label = header;
        this.left = 0;
        this.top = 0;
        this.width = 0;
    }

    public CommItem(int authorId, int commId, int sectionId, String sectionName, String title) {
        this.type = 0;
        this.title = title;
        this.label = sectionName;
        this.left = authorId;
        this.top = commId;
        this.width = sectionId;
    }
}
