package app.reader;

import java.util.HashMap;

/**
 * Label of each app notification category, shown above the notification's text.
 */
public final class CategoryNames extends HashMap<Integer, String> {

    public CategoryNames() {
        put(0, "Notice");
        put(1, "Announcement");
        put(2, "New Feature");
        put(3, "Update");
        put(4, "Tip");
        put(5, "Donation");
    }
}
