/*
 * Carries, in public final fields, exactly what its constructor receives; nothing is computed or
 * checked.
 */
package app.reader;

/**
 * One audio (or video) item of a commentary section.
 */
public final class AudioContentItem {
    public final String title;
    public final String videoLink;
    /**
     * The four ids are kept as passed, so zero or negative values are accepted unchanged.
     */
    public final int authorId;
    public final int commId;
    public final int sectionId;
    public final int contentId;

    public AudioContentItem(String title, String videoLink, int authorId, int commId, int sectionId, int contentId) {
        this.title = title;
        this.videoLink = videoLink;
        this.authorId = authorId;
        this.commId = commId;
        this.sectionId = sectionId;
        this.contentId = contentId;
    }
}
