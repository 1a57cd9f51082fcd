/*
 * Builds, once at class load, constant strings and char arrays of Hebrew code points: 36 marks, 12
 * points and 27 letters, plus single marks and letter-with-dot pairs. The static block fills each
 * array in code-point order and appends the same characters to a matching string, so an array and
 * its string hold identical sequences. searchCharset and fullCharset are then joined from those
 * pieces.
 */
package app.reader;

import java.util.ArrayList;


public abstract class HebrewCharset {

  /**
   * Two characters, U+05C0 then U+05C3; the second is built from its hex value.
   */
  public static final String markerPrefix =
    "\u05C0" + Character.toString((char) 0x5C3);
  public static final String dageshMark = "\u05BC";
  public static final String maqafMark;
  public static final String sofPasuqMark;
  public static final String qamatsMark;
  public static final String shewaMark;
  public static final String hirikMark;
  public static final String wawDagesh;
  public static final String shinDot;
  public static final String sinDot;
  public static final String shinSinDots;
  public static final String sinShinDots;
  public static final String cantillationMark;

  /**
   * Raw list of one-character strings. The three loops add 31 marks, 12 points and 27 letters, 70
   * in all. The five extra marks set after the first loop are not added to it.
   */
  public static final ArrayList allCharacters;

  /**
   * Sized 36: 31 slots from the accent loop plus 5 filled by hand after it.
   */
  public static final char[] markChars;

  public static final char[] vowelChars;

  public static final char[] letterChars;

  public static final String markString;
  public static final String vowelString;
  public static final String letterString;
  public static final String searchCharset;
  public static final String fullCharset;

  static {
    // Values that are computed but not kept
    String.valueOf('\u05bd');
    maqafMark = "\u05BE";
    String.valueOf('\u05b0');
    String.valueOf('\u05b1');
    String.valueOf('\u05b2');
    String.valueOf('\u05b3');
    String.valueOf('\u05b4');
    String.valueOf('\u05b5');
    String.valueOf('\u05b6');
    sofPasuqMark = "\u05B7";
    qamatsMark = "\u05B8";
    shewaMark = "\u05b9";
    hirikMark = "\u05BA";
    String.valueOf('\u05bb');
    String.valueOf('\u05d4');
    String.valueOf('\u05d9');
    // Reads shewaMark, so this assignment must stay below it; shinSinDots and sinShinDots likewise
    // need shinDot and sinDot assigned first.
    wawDagesh = "\u05D5" + shewaMark;
    shinDot = "\u05C1";
    sinDot = "\u05C2";
    shinSinDots = "\u05E9" + shinDot;
    sinShinDots = "\u05E9" + sinDot;
    cantillationMark = "\u05C6";
    String.valueOf('\u05f0');
    String.valueOf('\u05f1');
    String.valueOf('\u05f2');
    allCharacters = new ArrayList();
    markChars = new char[36];
    vowelChars = new char[12];
    letterChars = new char[27];

    /* Build strings */
    // Accents U+0591..U+05AF, followed by five further marks
    StringBuilder markStringBuilder = new StringBuilder();
    // The char counter runs from 1425 (U+0591) to 1455 inclusive, 31 values, and i - 1425 maps
    // them to indices 0..30.
    for (char i = 1425; i <= 1455; i++) {
      allCharacters.add(String.valueOf(i));
      markChars[i - 1425] = i;
      markStringBuilder.append(i);
    }
    // Indices 31..35 continue after the loop, in the same order as the string appended below, so
    // markChars and markString stay in step.
    markChars[31] = '\u05BD';
    markChars[32] = '\u05BF';
    markChars[33] = '\u05C4';
    markChars[34] = '\u05C5';
    markChars[35] = '\u05C7';
    markStringBuilder.append("\u05BD\u05BF\u05C4\u05C5\u05C7");
    markString = markStringBuilder.toString();

    // Points U+05B0..U+05BB
    StringBuilder vowelStringBuilder = new StringBuilder();
    for (char i = 1456; i <= 1467; i++) {
      allCharacters.add(String.valueOf(i));
      vowelChars[i - 1456] = i;
      vowelStringBuilder.append(i);
    }
    vowelString = vowelStringBuilder.toString();

    // Letters U+05D0..U+05EA
    StringBuilder letterStringBuilder = new StringBuilder();
    // 1488..1514 is 27 code points, stored at indices 0..26.
    for (char i = 1488; i <= 1514; i++) {
      allCharacters.add(String.valueOf(i));
      letterChars[i - 1488] = i;
      letterStringBuilder.append(i);
    }
    letterString = letterStringBuilder.toString();
    searchCharset = new StringBuilder(letterString).append(shinSinDots)
      .append(sinShinDots).append(dageshMark).append(vowelString).append(markString)
      .toString();
    // fullCharset is searchCharset's content followed by markerPrefix, maqafMark and
    // cantillationMark. dageshMark and markerPrefix are set at their declarations, which run
    // before this block.
    fullCharset = letterString + shinSinDots + sinShinDots + dageshMark + vowelString
      + markString + markerPrefix + maqafMark + cantillationMark;
  }

}
