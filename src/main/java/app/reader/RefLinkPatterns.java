package app.reader;

import java.util.regex.Pattern;

/**
 * Patterns of links inside commentary HTML.
 */
public final class RefLinkPatterns {
    /**
     * An anchor and its text. When one of its attributes holds a scripture reference,
     * "version|book|fromChapter|fromVerse|toChapter|toVerse", group 1 is that attribute's name and
     * group 2 its value; otherwise both are null. Group 3 is the link text.
     */
    public static final Pattern REFERENCE_LINK = Pattern.compile(
            "(?is)<a\\b(?:[^>]*?\\s([\\w-]+)\\s*=\\s*\"([^\"|]*\\|[^\"|]+(?:\\|\\d+){4})\")?[^>]*>(.*?)</a>");

    private RefLinkPatterns() {
    }
}
