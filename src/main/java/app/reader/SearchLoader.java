/*
 * Turns the free-text search terms held by AdvancedSearchFragment into a full-text query string
 * and runs it in the background. The raw terms pass through a fixed chain of steps: Greek and
 * Hebrew letters are reduced to plain forms, stray punctuation and trailing digits are removed,
 * uppercase AND, OR and NOT become symbols, and the text is split into tokens. Words are then
 * quoted, parentheses attached, and the symbols turned back into AND, OR and NOT. The result is
 * stored in searchQuery and either sent to searchRemote when hasStrongs is set or matched against
 * the local fts_search table.
 */
package app.reader;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchLoader extends androidx.loader.content.AsyncTaskLoader
{
	public SearchLoader(Context context)
	{
		super(context);
	}
	
	@Override 
	public Object loadInBackground()
	{
		// No terms means no query, and the loader delivers null.
		if (AdvancedSearchFragment.searchTerms == null || AdvancedSearchFragment.searchTerms.isEmpty()) return null;

		String string = AdvancedSearchFragment.searchTerms;
		int index = 0;

		String letterClass = SearchHighlighter.letterClass;
		StringBuilder sb;
		Matcher matcher;
		Pattern pattern;
		String s;
		String t;

		// map Greek variant letters to their plain forms, drop the stray spacing signs
		sb = new StringBuilder();
		pattern = Pattern.compile("["+GreekLetters.plainGreek+"]");
		matcher = pattern.matcher(string); 
		while (matcher.find() == true) {
			int i = matcher.start();
			String greek = String.valueOf(string.charAt(i));
			String plain = "";
			char letter = greek.charAt(0);
			// These three characters and the spacing signs in the switch keep plain empty, so they
			// are deleted. Any other match is looked up in the 24 variant lists and replaced by
			// the base letter of the first list that holds it; if no list holds it, it stays as it
			// is.
			if (letter != '\u02b9' && letter != '\u1ffd' && letter != '\u1ffe') {
				switch (letter) {
					case '\u1fbe':
					case '\u1fbf':
					case '\u1fc0':
					case '\u1fc1':
					case '\u1fcd':
					case '\u1fce':
					case '\u1fcf':
					case '\u1fdd':
					case '\u1fde':
					case '\u1fdf':
					case '\u1fed':
					case '\u1fee':
					case '\u1fef':
						break;
					default:
						plain = greek;
						for (i = 0; i < 24; i++) {
							String q = new String((char[]) GreekLetters.variantMap.get(GreekLetters.greekNames[i]));
							if (q.indexOf(letter) >= 0) {
								plain = String.valueOf(GreekLetters.greekLetters[i]);
								break;
							}
						}
						break;
				}
			}
			// Every occurrence of the character is replaced at once, and scanning restarts on the
			// new string.
			string = string.replaceAll(greek, plain);
			matcher = pattern.matcher(string);
		}
		// A σ followed by a non-Greek character or by the end becomes the final form, so "λογοσ
		// και" is searched as "λογος και".
		string = string.replaceAll("σ([^"+new String(GreekLetters.greekLetters)+"]|$)", "ς$1");
		string = string.replaceAll("["+HebrewCharset.markString+"]", "");
		string = string.replaceAll("["+HebrewCharset.markerPrefix+"]", "");
		// fold Hebrew presentation forms into their base letters
		for (int i = 0xfb30; i <= 0xfb4a; i++) {
			char c = (char) i;
			// Each form moves down by a fixed offset: 0xFB30 minus 0xF560 gives 0x05D0, and 0xFB4A
			// gives 0x05EA.
			string = string.replaceAll(String.valueOf(c), String.valueOf((char)(c - 0xf560)));
		}
		string = string.replaceAll(String.valueOf('\ufb2a'), HebrewCharset.shinSinDots);
		string = string.replaceAll(String.valueOf('\ufb2b'), HebrewCharset.sinShinDots);
		string = string.replaceAll(String.valueOf('\ufb2c'),
			HebrewCharset.shinSinDots + HebrewCharset.dageshMark);
		string = string.replaceAll(String.valueOf('\ufb2d'),
			HebrewCharset.sinShinDots + HebrewCharset.dageshMark);
		string = string.replaceAll(String.valueOf('\ufb2e'),
			"\u05d0"+HebrewCharset.sofPasuqMark);
		string = string.replaceAll(String.valueOf('\ufb2f'),
			"\u05d0"+HebrewCharset.qamatsMark);
		string = string.replaceAll(String.valueOf('\ufb4b'), HebrewCharset.wawDagesh);
		string = string.replaceAll(HebrewCharset.hirikMark, HebrewCharset.shewaMark);

		// put the marks of each Hebrew letter into a fixed order
		pattern = Pattern.compile(
			"["
			+HebrewCharset.letterString
			+"]["
			+HebrewCharset.dageshMark
			+HebrewCharset.shinDot
			+HebrewCharset.sinDot
			+HebrewCharset.vowelString
			+"]+"
		);
		matcher = pattern.matcher(string);
		while (matcher.find() == true) {
			s = matcher.group();
			int i = matcher.start();
			String _letterHebrew = String.valueOf(s.charAt(0));
			// If both dots are present the sin dot wins, and only the first vowel is kept, so a
			// letter is rebuilt as letter, dot, dagesh, vowel whatever order the marks were typed
			// in.
			String shinDot = s.contains(HebrewCharset.shinDot) ? HebrewCharset.shinDot : "";
			shinDot = s.contains(HebrewCharset.sinDot) ? HebrewCharset.sinDot : shinDot;
			String dagesh = s.contains(HebrewCharset.dageshMark) ? HebrewCharset.dageshMark : "";
			String vowel = "";
			Pattern p = Pattern.compile("["+HebrewCharset.vowelString+"]");
			Matcher m = p.matcher(s);
			if (m.find() == true) {
				i = m.start();
				vowel = s.substring(i, i+1);
			}
			t = _letterHebrew+shinDot+dagesh+vowel;
			string = string.replaceAll(s, t);
		}
		// Anything other than letters, digits, dots, spaces and the characters * ' " ( ) - becomes
		// a space.
		string = string.replaceAll("[^"+letterClass+"0-9. *'\"()-]", " ");

		string = string.replaceAll("(["+letterClass+"]+)\\.+", "$1 ");
		// Digits glued to a word of two or more letters are dropped, so "logos12" becomes "logos",
		// while a single letter keeps its digits.
		string = string.replaceAll("(["+letterClass+"]{2,})\\d+", "$1");
		string = string.replace(".", " ");
		string = string.trim();
		string = string.replaceAll("\\s+", " ");
		string = string.trim();

		//replace operators
		string = string.replaceAll("(^|[^"+letterClass+"])AND\\s*NOT([^"+letterClass+"]|$)", "$1 &! $2");
		string = string.replaceAll("(^|[^"+letterClass+"])AND([^"+letterClass+"]|$)", "$1 & $2");
		string = string.replaceAll("(^|[^"+letterClass+"])OR([^"+letterClass+"]|$)", "$1 | $2");
		string = string.replaceAll("(^|[^"+letterClass+"])NOT([^"+letterClass+"]|$)", "$1 &! $2");
		string = string.replaceAll("\\s+", " ");
		string = string.trim();

		//operators at the edges become lowercase words
		string = string.replaceAll("(^|[\"(] )&!", "$1not");
		string = string.trim();
		string = string.replaceAll("(^|[\"(] )&", "$1and");
		string = string.trim();
		string = string.replaceAll("(^|[\"(] )\\|", "$1or");
		string = string.trim();

		// The same applies at the end or before a closing quote or parenthesis: "love &" becomes
		// "love and".
		string = string.replaceAll("&!( [)\"]|$)", "not$1");
		string = string.trim();
		string = string.replaceAll("&( [)\"]|$)", "and$1");
		string = string.trim();
		string = string.replaceAll("\\|( [)\"]|$)", "or$1");

		string = string.trim();
		// A parenthesis between two letters is removed, joining "lo(ve" into "love".
		string = string.replaceAll("(["+letterClass+"])[()](["+letterClass+"])", "$1$2");

		// split into tokens, with parentheses and quotes as tokens of their own
		String[] s0 = string.split(" ");
		ArrayList<String> data = new ArrayList<String>();
		pattern = Pattern.compile("[()\"]");
		for (String s1: s0) {
			matcher = pattern.matcher(s1);
			if (matcher.find() == true) {
				List<String> list = new ArrayList<String>();
				char[] c = s1.toCharArray();
				StringBuilder b = new StringBuilder();
				for (char cc: c) {
					if (cc == '(' || cc == ')' || cc == '"') {
						if (b.length() > 0) {
							list.add(b.toString());
							b.setLength(0);
						}
						list.add(String.valueOf(cc));
					}
					else {
						b.append(cc);
					}
				}
				if (b.length() > 0) {
					list.add(b.toString());
				}
				data.addAll(list);
			}
			else {
				data.add(s1);
			}
		}

		// attach quotes to their words and quote every word outside a phrase
		List<String> data1 = new ArrayList<String>(data);
		pattern = Pattern.compile("["+letterClass+"0-9]");
		boolean hasQuote = false;
		index = 0;
		// data1 is a frozen copy to iterate while data is edited; index tracks the current
		// position in data and steps back after each removal to stay in line. For example the
		// tokens ", in, the, beginning, " become "in, the, beginning", and love, &, hate become
		// "love", &, "hate".
		for (String s1: data1) {
			String before = index == 0 ? "*" : data.get(index-1);
			String after = index == data.size()-1 ? "*" : data.get(index+1);

			Matcher aMatcher = pattern.matcher(after);
			Matcher bMatcher = pattern.matcher(before);
			Matcher xMatcher = pattern.matcher(s1);
			if (
				s1.equals("\"")
				&& hasQuote == false && aMatcher.find() == true
			) {
				data.set(index+1, "\""+after);
				data.remove(index); 
				index--;
				hasQuote = true;
			}
			else if (
				s1.equals("\"")
				&& hasQuote == true && bMatcher.find() == true
			) {
				data.set(index-1, before+"\"");
				data.remove(index);
				index--;
				hasQuote = false;
			}
			else if (
				s1.equals("\"")
			) {
				data.remove(index);
				index--;
			}
			else if (
				hasQuote == false
				&& xMatcher.find() == true
			) {
				// The first asterisk that has text after it is removed before quoting, so *love is
				// quoted as "love".
				data.set(index, "\""+s1.replaceAll("[*](.+)", "$1")+"\"");
			}
			index++;
		}
		// A phrase left open at the end is closed on the last token.
		if (hasQuote == true) {
			data.set(data.size()-1, data.get(data.size()-1)+"\"");
		}
		
		// attach parentheses to their words, drop unmatched ones
		data1 = new ArrayList<String>(data);
		int prefixIndex = 0;
		pattern = Pattern.compile("["+letterClass+"0-9]");
		hasQuote = false;
		index = 0;
		// Only one level is tracked: here hasQuote means a parenthesis is open, and prefixIndex
		// remembers the token the last opening one was attached to.
		for (String s1: data1) {
			String before = index == 0 ? "*" : data.get(index-1);
			String after = index == data.size()-1 ? "*" : data.get(index+1);

			Matcher aMatcher = pattern.matcher(after);
			Matcher bMatcher = pattern.matcher(before);

			if (
				s1.equals("(")
				&& hasQuote == false && aMatcher.find() == true
			) {
				data.set(index+1, "("+after);
				data.remove(index);
				prefixIndex = index;
				index--;
				hasQuote = true;
			}
			else if (
				s1.equals(")")
				&& hasQuote == true && bMatcher.find() == true
			) {
				data.set(index-1, before+")");
				data.remove(index);
				index--;
				hasQuote = false;
			}
			else if (
				s1.equals("(")
				|| s1.equals(")")
			) {
				data.remove(index);
				index--;
			}
			index++;
		}
		// An opening parenthesis that was never closed is stripped from the token it was attached
		// to.
		if (hasQuote == true) {
			String before = data.get(prefixIndex);
			before = before.replace("(", "");
			data.set(prefixIndex, before);
		}

		Pattern p1 = Pattern.compile("["+letterClass+"0-9]");
		Pattern p2 = Pattern.compile("(&|&!|\\|)");
		// Tokens with a letter or digit and operator tokens get spaces around them; a token
		// matching none of the three tests, such as a lone * or -, is dropped.
		for (String s1 : data) {
			Matcher m1 = p1.matcher(s1);
			Matcher m2 = p2.matcher(s1);

			if (m1.find() == true) {
				sb.append(" ");
				sb.append(s1);
				sb.append(" ");
			}
			else if (s1.indexOf('(') == 1 || s1.indexOf(')') == 1) {
				sb.append(s1);
			}
			else if (m2.find() == true) {
				sb.append(" ");
				sb.append(s1);
				sb.append(" ");
			}
		}

		s = sb.toString();
		s = s.replaceAll("\\s+", " ");
		s = s.trim();

		// Two quote or parenthesis characters separated by one space mark adjacent terms, which
		// are joined with AND, so "love" "hate" becomes "love" AND "hate".
		s = s.replaceAll("([\"()]) ([()\"])", "$1 & $2");
		s = s.replaceAll("\\|", "OR");
		// &! is converted before &, so it becomes NOT rather than AND!.
		s = s.replaceAll("&!", "NOT");
		s = s.replaceAll("&", "AND");
		AdvancedSearchFragment.searchQuery = s;

		if (AdvancedSearchFragment.hasStrongs == true) {
			try { return AdvancedSearchFragment.searchRemote(AdvancedSearchFragment.searchQuery); }
			catch (UnsupportedEncodingException e) { return null; }
		}

		BibleDatabase bdh = BibleDatabase.getInstance(this.getContext(), AdvancedSearchFragment.bibleVersion);
		String[] args = new String[] { AdvancedSearchFragment.searchQuery };
		bdh.ensureOpen();
		try {
			// The subquery finds the matching ids in fts_search and the outer query returns their
			// bible rows; the query text is bound as an argument, and any exception yields null.
			return bdh.database.rawQuery(
				"SELECT _id, bibleID, Narration"
			+" FROM bible"
			+" WHERE _id IN ("
			+"      SELECT _id"
			+"      FROM fts_search"
			+"      WHERE Narration MATCH ?)",
				args
			);
		}
		catch (Exception x) { return null; }
	}
}
