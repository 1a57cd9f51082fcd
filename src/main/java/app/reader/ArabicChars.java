/*
 * Builds Arabic character sets once, when the class loads: a string of letters, a string of
 * combining diacritic marks, and a combined string that adds the Arabic-Indic digits. It also
 * exposes single-character constants for alef, waw and yeh, their hamza and madda forms, and the
 * standalone madda and hamza marks.
 */
package app.reader;

public abstract class ArabicChars {
	public static final String alef = String.valueOf('ا');
	public static final String alefMadda = String.valueOf('آ');
	public static final String alefHamzaAbove = String.valueOf('أ');
	public static final String alefHamzaBelow = String.valueOf('إ');
	public static final String waw = String.valueOf('و');
	public static final String wawHamza = String.valueOf('ؤ');
	public static final String yeh = String.valueOf('ي');
	public static final String yehHamza = String.valueOf('ئ');
	public static final String maddaAbove = String.valueOf('ٓ');
	public static final String hamzaAbove = String.valueOf('ٔ');
	public static final String hamzaBelow = String.valueOf('ٕ');
	public static final String letters;
	public static final String diacritics;
	public static final String allChars;

    static {
        StringBuilder chars = new StringBuilder();
        // Letters U+0621..U+063A and U+0641..U+064A
        char c;

        // The two loops append 26 and then 10 letters, 36 in all, and skip U+063B..U+0640.
        for (c = '\u0621'; c <= '\u063a'; ++c) {
            chars.append(c);
        }

        for (c = '\u0641'; c <= '\u064a'; ++c) {
            chars.append(c);
        }

        letters = chars.toString();
        chars = new StringBuilder();

        // U+064B..U+065F inclusive gives 21 marks.
        for (c = '\u064b'; c <= '\u065f'; ++c) {
            chars.append(c);
        }

        diacritics = chars.toString();

        String digits = "";

        // Appends the ten digits from zero to nine in order.
        for (c = '٠'; c <= '٩'; ++c) {
            digits = digits + c;
        }

        // The order is letters, then marks, then digits, for 36 + 21 + 10 = 67 characters.
        allChars = letters + diacritics + digits;
        String comma = String.valueOf('،');
        String semicolon = String.valueOf('؛');
        String question = String.valueOf('؟');
        String tatweel = String.valueOf('ـ');
        String guillemotLeft = String.valueOf('«');
        String guillemotRight = String.valueOf('»');
    }
}
