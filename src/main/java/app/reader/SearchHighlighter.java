/*
 * Wraps whole-word search hits inside matched text in bold, underlined, colored HTML markup.
 */
package app.reader;

import java.util.regex.Matcher;

public abstract class SearchHighlighter {
  /**
   * Joined into the negated classes below; these characters and the hyphen count as word
   * characters.
   */
  public static final String letterClass = ArabicChars.allChars+GreekLetters.letterWithMarks
   +ColorScheme.letters+HebrewCharset.fullCharset;

  public static String highlight(Matcher match,String values) {
    StringBuffer sb = new StringBuffer();
    // values is used as a regex group, so a hit is wrapped only when bounded by the text's ends or
    // non-word characters; searching "lamb" leaves "lambs" alone.
    final String regex = "(?<=^|[^"+letterClass+"-])(" + values + ")(?=[^"+letterClass+"-]|$)";
    boolean isFind = false;
    while (match.find()) {
      isFind = true;
      match.appendReplacement(sb, match.group(1)
       .replaceAll(regex, "<font color=\"#9e0b0f\"><b><u>$1</u></b></font>"));
    }
    // When nothing matched, the tail is not appended and an empty string is returned.
    if (isFind) {
      match.appendTail(sb);
    }
    return sb.toString();
  }
}
