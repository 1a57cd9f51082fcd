package app.reader;

/**
 * Latin letters, plain and accented, as the body of a regex character class; SearchHighlighter
 * joins them with the Arabic, Greek and Hebrew sets.
 */
public abstract class ColorScheme {
    public static final String letters = "A-Za-z\u00c0-\u00d6\u00d8-\u00f6\u00f8-\u024f\u1e00-\u1eff";
}
