/*
 * Turns typed passage text into book, chapter and verse ranges using the static tables of
 * AdvancedKeywords. parseReference splits a string into a book part and a chapter/verse part,
 * looks the book up in bookAliases and bookIndexes, and fills the range according to the shape of
 * the verse part. normalizeReference then clamps every bound to the book's chapter and verse
 * counts and sets invalid when it had to change anything. collectReferenceIds reads a longer text
 * one reference at a time, parses each through parseReference, adds verse ids to a shared list and
 * calls itself on the rest, passing the book, chapter and verse just read as context.
 */
package app.parsing;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.reader.AdvancedKeywords;
import app.reader.ParsedReference;
import app.reader.VerseLocation;

/**
 * Reads passage references such as "John 3:16-18" or "1 Cor 13" out of text.
 */
public final class ReferenceParser {

    // Método para leer una referencia bíblica
    public static ParsedReference parseReference(String str) {
        // Starts as incomplete, invalid and a search query. Any return before the end keeps all
        // three flags, so text that is not a reference, such as a word missing from bookAliases,
        // comes back as a search query.
        ParsedReference parsedPassage = new ParsedReference();
        parsedPassage.incomplete = true;
        parsedPassage.invalid = true;
        parsedPassage.isSearchQuery = true;

        // Primero determinar la referencia inicial y las partes del nombre y capitulo/versículo
        Matcher referenceMatcher = Pattern.compile("(([123i]+ ?)?[a-z]+)([ .]+)?(.*)?", Pattern.CASE_INSENSITIVE).matcher(str);
        // For "John 3-", split("-") drops the empty tail and [1] throws, so no range fields are
        // set before normalization.
        try {
            if (!referenceMatcher.find()) {
                return parsedPassage; // Unparsable reference.
            }
            // Group 1 is an optional run of 1, 2, 3 or i with one optional space, then letters.
            // For example, "1 Cor 13" gives group 1 "1 Cor" and group 4 "13".
            String bookRef = Objects.requireNonNull(referenceMatcher.group(1)).trim();
            // Three i's are replaced before two, so "III John" becomes "3 John" rather than "2I
            // John".
            bookRef = bookRef.replaceFirst("^[iI]{3}", "3");
            bookRef = bookRef.replaceFirst("^[iI]{2}", "2");
            bookRef = bookRef.replaceFirst("^[iI][sS][aA][mM]", "1Sam");
            // Drops the space after the first 1, 2 or 3, so "1 Cor" and "1Cor" give the same key
            // "1cor" after lowercasing.
            bookRef = bookRef.replaceFirst("([123])\\s*", "$1");
            bookRef = bookRef.toLowerCase(Locale.US);
            String verseRef = Objects.requireNonNull(referenceMatcher.group(4)).trim();
            // Double hyphens, en dashes and em dashes all become one hyphen, which is the range
            // separator tested below.
            verseRef = verseRef.replaceAll("(--|-|\u2013|\u2014)", "-");
            // Joins a chapter and verse written with a dot or spaces: "3.16" and "3 16" both
            // become "3:16".
            verseRef = verseRef.replaceAll("(\\d)(?:\\.|\\s+)(\\d)", "$1:$2");
            String bookKey = bookRef.replaceAll("[.]", "");
            // An unknown book returns with the three starting flags still true.
            if (!AdvancedKeywords.bookAliases.containsKey(bookKey)) {
                return parsedPassage;
            }
            parsedPassage.bookKey = bookKey;
            parsedPassage.bookId = (String) AdvancedKeywords.bookAliases.get(bookKey);
            int bookIdx;
            if (AdvancedKeywords.bookIndexes.containsKey(parsedPassage.bookId)) {
                Integer value = (Integer) AdvancedKeywords.bookIndexes.get(parsedPassage.bookId);
                bookIdx = (value != null ? value : 0);
            } else {
                bookIdx = 0;
            }
            // A book id that is missing from bookIndexes, or mapped to 0, ends parsing as invalid;
            // index 0 means "no book" here and in normalizeReference.
            if (bookIdx == 0) {
                parsedPassage.invalid = true;
                return parsedPassage;
            }
            // A bare book name covers the whole book, from 1:1 to the last verse of its last
            // chapter. The length of a chapterVerseCounts row is the book's chapter count. This
            // path returns without calling normalizeReference.
            if (!bookKey.isEmpty() && verseRef.isEmpty()) {
                // If no verse reference then return an entire book reference.
                parsedPassage.startChapter = 1;
                parsedPassage.endChapter = AdvancedKeywords.chapterVerseCounts[bookIdx].length;
                parsedPassage.startVerse = 1;
                parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                parsedPassage.incomplete = false;
                parsedPassage.invalid = false;
                parsedPassage.startReference = new VerseLocation(parsedPassage.startChapter, parsedPassage.bookId, parsedPassage.startVerse).verse;
                parsedPassage.endReference = new VerseLocation(parsedPassage.endChapter, parsedPassage.bookId, parsedPassage.endVerse).verse;
                parsedPassage.verseId = parsedPassage.startReference;
                parsedPassage.isSearchQuery = parsedPassage.invalid;
                return parsedPassage;
            }
            // Only the first two hyphen-separated parts count, so "1-2-3" is read as 1-2.
            if (verseRef.contains("-")) {
                String startRef = verseRef.split("-")[0];
                String endRef = verseRef.split("-")[1];
                if (startRef.contains(":") && endRef.contains(":")) {
                    // Both ends carry a chapter: "3:16-4:2" gives 3:16 to 4:2.
                    parsedPassage.startChapter = parseDigits(startRef.split(":")[0]);
                    parsedPassage.startVerse = parseDigits(startRef.split(":")[1]);
                    parsedPassage.endChapter = parseDigits(endRef.split(":")[0]);
                    parsedPassage.endVerse = parseDigits(endRef.split(":")[1]);
                } else if (startRef.contains(":") && !endRef.contains(":")) {
                    // Only the start has a chapter, so the end is a verse in the same chapter:
                    // "3:16-18" gives 3:16 to 3:18.
                    parsedPassage.startChapter = parseDigits(startRef.split(":")[0]);
                    parsedPassage.startVerse = parseDigits(startRef.split(":")[1]);
                    parsedPassage.endChapter = parsedPassage.startChapter;
                    parsedPassage.endVerse = parseDigits(endRef);
                } else if (AdvancedKeywords.singleChapterBooks.contains(parsedPassage.bookId) && !startRef.contains(":") && !endRef.contains(":")) {
                    // Single chapter book and simple chapter references like Obadiah 1-21.
                    parsedPassage.startChapter = 1;
                    parsedPassage.startVerse = parseDigits(startRef);
                    parsedPassage.endChapter = 1;
                    parsedPassage.endVerse = parseDigits(endRef);
                } else if (!startRef.contains(":") && !endRef.contains(":")) {
                    // Plain numbers in a multi-chapter book are chapters: "3-5" spans 3:1 to the
                    // last verse of chapter 5.
                    parsedPassage.startChapter = parseDigits(startRef);
                    parsedPassage.startVerse = 1;
                    parsedPassage.endChapter = parseDigits(endRef);
                    try {
                        parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                    } catch (Exception e) {
                        // A chapter outside the book makes the lookup throw. The value 999 is then
                        // clamped by normalizeReference. This return skips the final lines, so
                        // verseId is not set and isSearchQuery stays true.
                        parsedPassage.endVerse = 999;
                        parsedPassage.incomplete = false;
                        normalizeReference(parsedPassage);
                        return parsedPassage;
                    }
                } else if (!startRef.contains(":") && endRef.contains(":")) {
                    // A chapter followed by chapter:verse: "3-4:2" gives 3:1 to 4:2.
                    parsedPassage.startChapter = parseDigits(startRef);
                    parsedPassage.startVerse = 1;
                    parsedPassage.endChapter = parseDigits(endRef.split(":")[0]);
                    parsedPassage.endVerse = parseDigits(endRef.split(":")[1]);
                }
            } else if (verseRef.contains(":")) {
                // A single chapter:verse is a one-verse range: "3:16" gives 3:16 to 3:16.
                parsedPassage.startChapter = parseDigits(verseRef.split(":")[0]);
                parsedPassage.startVerse = parseDigits(verseRef.split(":")[1]);
                parsedPassage.endChapter = parsedPassage.startChapter;
                parsedPassage.endVerse = parsedPassage.startVerse;
                // No chapter digits, as in ":16", widen the range to the whole book.
                if (parsedPassage.startChapter == 0) {
                    parsedPassage.startChapter = 1;
                    parsedPassage.endChapter = AdvancedKeywords.chapterVerseCounts[bookIdx].length;
                    parsedPassage.startVerse = 1;
                    parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                } else if (parsedPassage.startVerse == 0) {
                    // No verse digits, as in "3:x", widen the range to the whole of that chapter.
                    parsedPassage.startVerse = 1;
                    parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.startChapter - 1];
                }
            } else {
                if (!AdvancedKeywords.singleChapterBooks.contains(parsedPassage.bookId)) {
                    // A verse part with no digits gives 0 and returns as a search query.
                    if (parseDigits(verseRef) > 0) {
                        // In a multi-chapter book one number is a whole chapter: "3" gives 3:1 to
                        // the last verse of chapter 3.
                        parsedPassage.startChapter = parseDigits(verseRef);
                        parsedPassage.startVerse = 1;
                        parsedPassage.endChapter = parseDigits(verseRef);
                        try {
                            parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                        } catch (Exception e2) {
                            parsedPassage.endVerse = 999;
                            parsedPassage.incomplete = false;
                            normalizeReference(parsedPassage);
                            return parsedPassage;
                        }
                    } else {
                        return parsedPassage;
                    }
                } else if (verseRef.isEmpty() || parseDigits(verseRef) != 0) {
                    // In a single-chapter book the number is a verse, so "5" gives 1:5 alone. "1"
                    // instead gives all of chapter 1, because startVerse 1 fails the test below.
                    parsedPassage.startChapter = 1;
                    parsedPassage.startVerse = parseDigits(verseRef);
                    parsedPassage.endChapter = 1;
                    if (parsedPassage.startVerse > 1) {
                        parsedPassage.endVerse = parsedPassage.startVerse;
                    } else {
                        parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][0];
                    }
                } else {
                    // A verse part of 0 or with no digits returns as a search query.
                    return parsedPassage;
                }
            }
        } catch (Exception e3) {
            // A malformed reference still goes through normalization below.
        }
        // Runs after both normal parsing and a caught exception, so the ids below come from bounds
        // clamped to the book whenever its index is known.
        normalizeReference(parsedPassage);
        parsedPassage.incomplete = false;
        parsedPassage.startReference = new VerseLocation(parsedPassage.startChapter, parsedPassage.bookId, parsedPassage.startVerse).verse;
        parsedPassage.endReference = new VerseLocation(parsedPassage.endChapter, parsedPassage.bookId, parsedPassage.endVerse).verse;
        parsedPassage.verseId = parsedPassage.startReference;
        // isSearchQuery mirrors invalid. A reference that normalizeReference had to adjust, such
        // as "John 3:18-16", is therefore also marked as a search query.
        parsedPassage.isSearchQuery = parsedPassage.invalid;
        return parsedPassage;
    }

    /**
     * Clamps the range in place, in this order: the start chapter, the end chapter against the
     * start, the end chapter against the book, the verses within one chapter, then each verse
     * against its chapter's count. invalid ends true when any step changed a field, or when the
     * book has no index.
     */
    public static void normalizeReference(ParsedReference parsedRef) {
        int bookIdx;
        int nbChapters;
        // A "Jde" key with a chapter above 1 is read as book id "Jdg" instead.
        if ("Jde".equalsIgnoreCase(parsedRef.bookKey) && parsedRef.startChapter > 1) {
            parsedRef.bookId = "Jdg";
        }
        if (AdvancedKeywords.bookIndexes.containsKey(parsedRef.bookId)) {
            Integer value = (Integer) AdvancedKeywords.bookIndexes.get(parsedRef.bookId);
            bookIdx = (value != null ? value : 0);
        } else {
            bookIdx = 0;
        }
        if (bookIdx == 0) {
            parsedRef.invalid = true;
            return;
        }
        nbChapters = AdvancedKeywords.chapterVerseCounts[bookIdx].length;
        // Reset here, so invalid reports only the clamps below and not the state parseReference
        // passed in.
        parsedRef.invalid = false;
        // An out-of-range start chapter, such as 30 in a 21-chapter book, restarts the range at
        // 1:1.
        if (parsedRef.startChapter <= 0 || parsedRef.startChapter > nbChapters) {
            parsedRef.startChapter = 1;
            parsedRef.startVerse = 1;
            parsedRef.invalid = true;
        }
        // An end chapter before the start collapses to the start position; an end chapter of 0 is
        // left for the next check.
        if (parsedRef.endChapter != 0 && parsedRef.endChapter < parsedRef.startChapter) {
            parsedRef.endChapter = parsedRef.startChapter;
            parsedRef.endVerse = parsedRef.startVerse;
            parsedRef.invalid = true;
        }
        // An end chapter of 0 or past the book runs to the book's last verse. For chapter 30 of a
        // 21-chapter book, on the 999 path, this and the step above together give the whole book.
        if (parsedRef.endChapter == 0 || parsedRef.endChapter > nbChapters) {
            parsedRef.endChapter = nbChapters;
            parsedRef.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][nbChapters - 1];
            parsedRef.invalid = true;
        }
        // Within one chapter, a start after the end makes the range a single verse: 3:18-16
        // becomes 3:18-18.
        if (parsedRef.endChapter == parsedRef.startChapter && parsedRef.startVerse > parsedRef.endVerse) {
            parsedRef.endVerse = parsedRef.startVerse;
            parsedRef.invalid = true;
        }
        // Both chapters are within 1 to the chapter count by now, so these row lookups stay inside
        // the table; a verse beyond its chapter is reset.
        if (parsedRef.startVerse <= 0 || parsedRef.startVerse > AdvancedKeywords.chapterVerseCounts[bookIdx][parsedRef.startChapter - 1]) {
            parsedRef.startVerse = 1;
            parsedRef.invalid = true;
        }
        // An end verse past its chapter, such as 999, drops to that chapter's last verse.
        if (parsedRef.endVerse <= 0 || parsedRef.endVerse > AdvancedKeywords.chapterVerseCounts[bookIdx][parsedRef.endChapter - 1]) {
            parsedRef.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedRef.endChapter - 1];
            parsedRef.invalid = true;
        }
        parsedRef.startReference = new VerseLocation(parsedRef.startChapter, parsedRef.bookId, parsedRef.startVerse).verse;
        parsedRef.endReference = new VerseLocation(parsedRef.endChapter, parsedRef.bookId, parsedRef.endVerse).verse;
    }

    /**
     * Keeps only the digits and reads them as one number: "16a" gives 16, "1,000" gives 1000, and
     * null or no digits give 0. More digits than an int can hold make parseInt throw
     * NumberFormatException.
     */
    public static int parseDigits(String str) {
        if (str == null) {
            return 0;
        }
        String digits = str.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return Integer.parseInt("0" + digits, 10);
    }

    /**
     * Adds to refIds the id of each verse named in text, without repeats, then recurses on the
     * unread rest. bookId, startChapter and startVerse carry the last reference read, so a later
     * short reference can be completed from them; null and 0 mean none has been read yet.
     */
    public static void collectReferenceIds(String text, ArrayList refIds, String bookId, int startChapter, int startVerse) {
        String nextBook = bookId;
        String fullMatchRest = "";
        // Removes carriage returns, turns each whitespace run into one space, and drops spaces
        // before ; , or . so that "3:16 ,\n 17" becomes "3:16, 17".
        String normalizedText = text.replaceAll("\\r", "").replaceAll("(\\s+|\\n)", " ").replaceAll("\\s+([;,.])", "$1");
        String remainingText = "";
        String continuationRef = "";
        int endChapter = startChapter;
        boolean continuesWithPrefix = false;
        if (bookId != null) {
            Matcher match = AdvancedKeywords.continuationPattern.matcher(normalizedText);
            if (match.find()) {
                // A prefix continuation is accepted when no verse is current, when group 1 starts
                // with ";", or when group 2 holds a colon.
                boolean continues = startVerse == 0
                        || Pattern.compile("^;").matcher(Objects.requireNonNull(match.group(1))).find()
                        || Objects.requireNonNull(match.group(2)).contains(":");
                if (continues) {
                    remainingText = normalizedText.substring(match.end());
                    // The matched text is read with the current book: group 2 "4:2" and book
                    // "John" give "John 4:2".
                    continuationRef = bookId + " " + match.group(2);
                    endChapter = parseDigits(match.group(3));
                    String chapterVerse = Objects.requireNonNull(match.group(2));
                    // ":0" is appended so that a group without a colon yields verse 0: "4:2" gives
                    // 2 and "5" gives 0.
                    startVerse = parseDigits((chapterVerse.replaceAll("[^\\d:]", "") + ":0").split(":")[1]);
                    continuesWithPrefix = true;
                }
            }
        }
        if (startChapter > 0 && !continuesWithPrefix) {
            Matcher match = AdvancedKeywords.verseContinuationPattern.matcher(normalizedText);
            if (match.find()) {
                remainingText = normalizedText.substring(match.end());
                // After a ";", group 2 is read on its own with the book. Otherwise it is a verse
                // of the current chapter, so with book "John" and chapter 3, a group 2 of "17"
                // becomes "John 3:17".
                if (Pattern.compile(";\\s*").matcher(match.group(1)).find()) {
                    continuationRef = bookId + " " + match.group(2);
                } else {
                    continuationRef = bookId + " " + endChapter + ":" + match.group(2);
                }
                continuesWithPrefix = true;
            }
        }
        Matcher match = AdvancedKeywords.fullReferencePattern.matcher(normalizedText);
        // Tried only when neither continuation matched. Its book, in group 3, replaces the current
        // book for the recursive call.
        if (!continuesWithPrefix && match.find()) {
            fullMatchRest = normalizedText.substring(match.end());
            continuationRef = match.group(2);
            nextBook = match.group(3);
            endChapter = parseDigits(match.group(4));
            startVerse = parseDigits(match.group(5));
            continuesWithPrefix = true;
        }
        if (continuesWithPrefix) {
            // fullMatchRest is set only by the full-reference match; a blank leftover leaves
            // remainingText unchanged.
            if (!fullMatchRest.trim().isEmpty()) {
                remainingText = fullMatchRest;
            }
            // Parse the given reference string for the beginning/end chapter and the verse ranges.
            ParsedReference passage = parseReference(continuationRef);
            // A reference that normalizeReference adjusted adds no ids, but the rest of the text
            // is still read.
            if (!passage.invalid && !passage.incomplete) {
                int bookIndex = 0;
                if (AdvancedKeywords.bookIndexes.containsKey(passage.bookId)) {
                    Integer iVal = (Integer) AdvancedKeywords.bookIndexes.get(passage.bookId);
                    if (iVal != null) {
                        bookIndex = iVal;
                    }
                }
                if (bookIndex == 0) {
                    passage.invalid = true;
                } else {
                    // Add the id of every verse in the range to refIds.
                    for (int i = passage.startChapter; i <= passage.endChapter; i++) {
                        // A verse id is the chapter number times 1000 plus the verse, where the
                        // chapter number is bookOffsets[bookIndex] plus the chapter within the
                        // book. For example, if bookOffsets[bookIndex] is 5, verse 3:16 gets id
                        // 8016.
                        int chapter = AdvancedKeywords.bookOffsets[bookIndex] + i;
                        // Only the first and last chapters use the parsed start and end verses, so
                        // 3:16-4:2 covers verse 16 to the end of chapter 3, then verses 1 to 2 of
                        // chapter 4.
                        int startVerseVal = i == passage.startChapter ? passage.startVerse : 1;
                        int endVerseVal = AdvancedKeywords.chapterVerseCounts[bookIndex][i - 1];
                        int endVerseRef = i == passage.endChapter ? passage.endVerse : endVerseVal;
                        int startRef = startVerseVal + (chapter * 1000);
                        int endRef = endVerseRef + (chapter * 1000);
                        for (int verse = startRef; verse <= endRef; verse++) {
                            // contains scans the list, so an id already added by an earlier
                            // reference is kept only once.
                            if (!refIds.contains(verse)) {
                                refIds.add(verse);
                            }
                        }
                    }
                }
            }
            // Recurses with the book, chapter and verse just read, one call per reference. It
            // stops only when none of the three patterns matches.
            collectReferenceIds(remainingText, refIds, nextBook, endChapter, startVerse);
        }
    }
}
