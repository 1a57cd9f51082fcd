package app.model;

import app.reader.CategoryNames;

/**
 * One app notification: its title, id, category and the Bible version it is for (0 for all).
 */
public final class HighlightState {
    public final String title;
    public final int id;
    public final int category;
    public final int bibleVersionId;
    public final CategoryNames categoryNames = new CategoryNames();

    public HighlightState(String title, int id, int category, int bibleVersionId) {
        this.title = title;
        this.id = id;
        this.category = category;
        this.bibleVersionId = bibleVersionId;
    }
}
