/*
 * Builds static lookup data for matching Greek text. greekNames and greekLetters are parallel
 * arrays of 24 letter names and their plain lowercase forms. A static block lists the variant
 * characters of each letter, maps each name to its array in variantMap, and joins every variant
 * into one string from which plainGreek and letterWithMarks are derived. letterWithMarks is
 * inserted into regex character classes by SearchHighlighter, so it must hold only characters that
 * are literal inside brackets.
 */
package app.reader;

import java.util.HashMap;

public abstract class GreekLetters {
	/**
	 * The name at index i belongs to the letter at index i of greekLetters.
	 */
	public static final String[] greekNames = {
	"Alpha","Beta","Gamma","Delta","Epsilon","Zeta","Eta","Theta","Iota",
	"Kappa","Lambda","Mu","Nu","Xi","Omicron","Pi","Rho","Sigma","Tau",
	"Upsilon","Phi","Chi","Psi","Omega"};
	public static final char[] greekLetters =
		{'α','β','γ','δ','ε','ζ','η','θ','ι','κ','λ','μ','ν','ξ','ο','π','ρ','σ','τ',
		'υ','φ','χ','ψ','ω'};
	/**
	 * Appended to letterWithMarks so these marks count as word characters too.
	 */
	public static final String accentMarks="\u1FBD\u1FFD\u00B7";
	public static final String plainGreek, letterWithMarks;
	/**
	 * Raw map from a letter name to its char array of variants; the values are the same arrays
	 * built in the static block, not copies.
	 */
	public static final HashMap variantMap = new HashMap();
	static {
	    // A regex character class holding the 24 plain letters, "[αβγ...ω]"; none of them is
	    // special inside brackets.
	    final String greekLetterClass="["+String.valueOf(greekLetters)+"]";

	    // Capital, lowercase and accented or breathing-marked forms of each letter
	    final char[] Alpha = {0x0391,0x03B1,0x0386,0x03AC,
                          0x1F00,0x1F01,0x1F02,0x1F03,0x1F04,0x1F05,0x1F06,0x1F07,
                          0x1F08,0x1F09,0x1F0A,0x1F0B,0x1F0C,0x1F0D,0x1F0E,0x1F0F,
                          0x1F70,0x1F71,
                          0x1F80,0x1F81,0x1F82,0x1F83,0x1F84,0x1F85,0x1F86,0x1F87,
                          0x1F88,0x1F89,0x1F8A,0x1F8B,0x1F8C,0x1F8D,0x1F8E,0x1F8F,
                          0x1FB0,0x1FB1,0x1FB2,0x1FB3,0x1FB4,0x1FB6,0x1FB7,0x1FB8,
                          0x1FB9,0x1FBA,0x1FBB,0x1FBC
	    };

	    final char[] Beta = {0x0392,0x03B2};

        final char[] Gamma = {0x0393,0x03B3};

        final char[] Delta = {0x0394,0x03B4};

        final char[] Epsilon = { 0x0395,0x03B5,0x0388,0x03AD,
                           0x1F10,0x1F11,0x1F12,0x1F13,0x1F14,0x1F15,
                           0x1F18,0x1F19,0x1F1A,0x1F1B,0x1F1C,0x1F1D,
                           0x1F72,0x1F73,0x1FC8,0x1FC9
		};

        final char[] Zeta = { 0x0396,0x03B6};

        final char[] Eta = {   0x0397,0x03B7,0x0389,0x03AE,
                           0x1F20,0x1F21,0x1F22,0x1F23,0x1F24,0x1F25,0x1F26,0x1F27,
                           0x1F28,0x1F29,0x1F2A,0x1F2B,0x1F2C,0x1F2D,0x1F2E,0x1F2F,
                           0x1F74,0x1F75,
                           0x1F90,0x1F91,0x1F92,0x1F93,0x1F94,0x1F95,0x1F96,0x1F97,
                           0x1F98,0x1F99,0x1F9A,0x1F9B,0x1F9C,0x1F9D,0x1F9E,0x1F9F,
                           0x1FC2,0x1FC3,0x1FC4,0x1FC6,0x1FC7,0x1FCA,0x1FCB,0x1FCC
		};

        final char[] Theta = { 0x0398,0x03B8};

        final char[] Iota = {  0x0399,0x03B9,0x038A,0x0390,0x03AA,0x03AF,0x03CA,
                           0x1F30,0x1F31,0x1F32,0x1F33,0x1F34,0x1F35,0x1F36,0x1F37,
                           0x1F38,0x1F39,0x1F3A,0x1F3B,0x1F3C,0x1F3D,0x1F3E,0x1F3F,
                           0x1FD0,0x1FD1,0x1F76,0x1F77,0x1FD2,0x1FD3,0x1FD6,0x1FD7,
                           0x1FD8,0x1FD9,0x1FDA,0x1FDB
		};

        final char[] Kappa = {0x039A,0x03BA};

        final char[] Lambda = {0x039B,0x03BB};

        final char[] Mu = {   0x039C,0x03BC};

        final char[] Nu = {  0x039D,0x03BD};

        final char[] Xi = {  0x039E,0x03BE};

        final char[] Omicron = { 0x039F,0x03BF,0x038C,0x03CC,
                             0x1F40,0x1F41,0x1F42,0x1F43,0x1F44,0x1F45,
                             0x1F48,0x1F49,0x1F4A,0x1F4B,0x1F4C,0x1F4D,
                             0x1F78,0x1F79,0x1FF8,0x1FF9
		};

        final char[] Pi = {  0x03A0,0x03C0};

        final char[] Rho = { 0x03A1,0x03C1,0x1FE4,0x1FE5,0x1FEC};

        final char[] Sigma = {   0x03A3,0x03C3,0x03C2,0x03DB};

        final char[] Tau = {   0x03A4,0x03C4};

        final char[] Upsilon = { 0x03A5,0x03C5,0x038E,0x03AB,0x03B0,0x03CB,0x03CD,
                             0x03D2,0x03D3,0x03D4,
                             0x1F50,0x1F51,0x1F52,0x1F53,0x1F54,0x1F55,0x1F56,0x1F57,
                             0x1F59,0x1F5B,0x1F5D,0x1F5F,0x1F7A,0x1F7B,
                             0x1FE0,0x1FE1,0x1FE2,0x1FE3,0x1FE6,0x1FE7,
                             0x1FE8,0x1FE9,0x1FEA,0x1FEB
		};

        final char[] Phi = {  0x03A6,0x03C6,0x03D5};

        final char[] Chi = {  0x03A7,0x03C7};

        final char[] Psi = { 0x03A8,0x03C8};
        final char[] Omega = {  0x03A9,0x03C9,0x038F,0x03CE,
                            0x1F60,0x1F61,0x1F62,0x1F63,0x1F64,0x1F65,0x1F66,0x1F67,
                            0x1F68,0x1F69,0x1F6A,0x1F6B,0x1F6C,0x1F6D,0x1F6E,0x1F6F,
                            0x1F7C,0x1F7D,
                            0x1FA0,0x1FA1,0x1FA2,0x1FA3,0x1FA4,0x1FA5,0x1FA6,0x1FA7,
                            0x1FA8,0x1FA9,0x1FAA,0x1FAB,0x1FAC,0x1FAD,0x1FAE,0x1FAF,
                            0x1FF2,0x1FF3,0x1FF4,0x1FF6,0x1FF7,0x1FFA,0x1FFB,0x1FFC
		};

          // Keys are written out by hand and match greekNames entry by entry.
          variantMap.put("Alpha", Alpha);
          variantMap.put("Beta", Beta);
          variantMap.put("Gamma", Gamma);
          variantMap.put("Delta", Delta);
          variantMap.put("Epsilon", Epsilon);
          variantMap.put("Zeta", Zeta);
          variantMap.put("Eta", Eta);
          variantMap.put("Theta", Theta);
          variantMap.put("Iota", Iota);
          variantMap.put("Kappa", Kappa);
          variantMap.put("Lambda", Lambda);
          variantMap.put("Mu", Mu);
          variantMap.put("Nu", Nu);
          variantMap.put("Xi", Xi);
          variantMap.put("Omicron",Omicron);
          variantMap.put("Pi", Pi);
          variantMap.put("Rho", Rho);
          variantMap.put("Sigma", Sigma);
          variantMap.put("Tau", Tau);
          variantMap.put("Upsilon", Upsilon);
          variantMap.put("Phi", Phi);
          variantMap.put("Chi", Chi);
          variantMap.put("Psi", Psi);
          variantMap.put("Omega", Omega);

	      // Concatenates every variant array, in alphabet order, into one string.
	      final String allVariants = String.valueOf(Alpha)+String.valueOf(Beta)+
           String.valueOf(Gamma)+String.valueOf(Delta)+
           String.valueOf(Epsilon)+String.valueOf(Zeta)+
           String.valueOf(Eta)+String.valueOf(Theta)+
           String.valueOf(Iota)+String.valueOf(Kappa)+
           String.valueOf(Lambda)+String.valueOf(Mu)+
           String.valueOf(Nu)+String.valueOf(Xi)+
           String.valueOf(Omicron)+String.valueOf(Pi)+
           String.valueOf(Rho)+String.valueOf(Sigma)+
           String.valueOf(Tau)+String.valueOf(Upsilon)+
           String.valueOf(Phi)+String.valueOf(Chi)+
           String.valueOf(Psi)+String.valueOf(Omega);
	      // Removes each plain lowercase letter of greekLetters, leaving only the other variant
	      // characters.
	      plainGreek = allVariants.replaceAll(greekLetterClass,"");
	      // Keeps every variant plus the accent marks, for use as a set of word characters.
	      letterWithMarks = allVariants+accentMarks;
	}
}
