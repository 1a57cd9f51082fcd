package app.reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Static tables of the 66 books and of the advanced search screen. A book is known by its
 * three-character code ("Gen", "Jhn"); its index runs from 1 (Genesis) to 66 (Revelation), and a
 * chapter id is bookOffsets[index] + chapter, from 1 to 1189 (John 3 is 1000).
 */
public final class AdvancedKeywords {
    /** Verse count of every chapter, [book][chapter - 1], as in the King James Version. */
    public static final Integer[][] chapterVerseCounts = {
            {},
            {31, 25, 24, 26, 32, 22, 24, 22, 29, 32, 32, 20, 18, 24, 21, 16, 27, 33, 38, 18, 34, 24, 20, 67, 34,
             35, 46, 22, 35, 43, 55, 32, 20, 31, 29, 43, 36, 30, 23, 23, 57, 38, 34, 34, 28, 34, 31, 22, 33, 26}, // Gen
            {22, 25, 22, 31, 23, 30, 25, 32, 35, 29, 10, 51, 22, 31, 27, 36, 16, 27, 25, 26, 36, 31, 33, 18, 40,
             37, 21, 43, 46, 38, 18, 35, 23, 35, 35, 38, 29, 31, 43, 38}, // Exo
            {17, 16, 17, 35, 19, 30, 38, 36, 24, 20, 47, 8, 59, 57, 33, 34, 16, 30, 37, 27, 24, 33, 44, 23, 55,
             46, 34}, // Lev
            {54, 34, 51, 49, 31, 27, 89, 26, 23, 36, 35, 16, 33, 45, 41, 50, 13, 32, 22, 29, 35, 41, 30, 25, 18,
             65, 23, 31, 40, 16, 54, 42, 56, 29, 34, 13}, // Num
            {46, 37, 29, 49, 33, 25, 26, 20, 29, 22, 32, 32, 18, 29, 23, 22, 20, 22, 21, 20, 23, 30, 25, 22, 19,
             19, 26, 68, 29, 20, 30, 52, 29, 12}, // Deu
            {18, 24, 17, 24, 15, 27, 26, 35, 27, 43, 23, 24, 33, 15, 63, 10, 18, 28, 51, 9, 45, 34, 16, 33}, // Jos
            {36, 23, 31, 24, 31, 40, 25, 35, 57, 18, 40, 15, 25, 20, 20, 31, 13, 31, 30, 48, 25}, // Jdg
            {22, 23, 18, 22}, // Rth
            {28, 36, 21, 22, 12, 21, 17, 22, 27, 27, 15, 25, 23, 52, 35, 23, 58, 30, 24, 42, 15, 23, 29, 22, 44,
             25, 12, 25, 11, 31, 13}, // 1Sa
            {27, 32, 39, 12, 25, 23, 29, 18, 13, 19, 27, 31, 39, 33, 37, 23, 29, 33, 43, 26, 22, 51, 39, 25}, // 2Sa
            {53, 46, 28, 34, 18, 38, 51, 66, 28, 29, 43, 33, 34, 31, 34, 34, 24, 46, 21, 43, 29, 53}, // 1Ki
            {18, 25, 27, 44, 27, 33, 20, 29, 37, 36, 21, 21, 25, 29, 38, 20, 41, 37, 37, 21, 26, 20, 37, 20, 30}, // 2Ki
            {54, 55, 24, 43, 26, 81, 40, 40, 44, 14, 47, 40, 14, 17, 29, 43, 27, 17, 19, 8, 30, 19, 32, 31, 31,
             32, 34, 21, 30}, // 1Ch
            {17, 18, 17, 22, 14, 42, 22, 18, 31, 19, 23, 16, 22, 15, 19, 14, 19, 34, 11, 37, 20, 12, 21, 27, 28,
             23, 9, 27, 36, 27, 21, 33, 25, 33, 27, 23}, // 2Ch
            {11, 70, 13, 24, 17, 22, 28, 36, 15, 44}, // Ezr
            {11, 20, 32, 23, 19, 19, 73, 18, 38, 39, 36, 47, 31}, // Neh
            {22, 23, 15, 17, 14, 14, 10, 17, 32, 3}, // Est
            {22, 13, 26, 21, 27, 30, 21, 22, 35, 22, 20, 25, 28, 22, 35, 22, 16, 21, 29, 29, 34, 30, 17, 25, 6,
             14, 23, 28, 25, 31, 40, 22, 33, 37, 16, 33, 24, 41, 30, 24, 34, 17}, // Job
            {6, 12, 8, 8, 12, 10, 17, 9, 20, 18, 7, 8, 6, 7, 5, 11, 15, 50, 14, 9, 13, 31, 6, 10, 22,
             12, 14, 9, 11, 12, 24, 11, 22, 22, 28, 12, 40, 22, 13, 17, 13, 11, 5, 26, 17, 11, 9, 14, 20, 23,
             19, 9, 6, 7, 23, 13, 11, 11, 17, 12, 8, 12, 11, 10, 13, 20, 7, 35, 36, 5, 24, 20, 28, 23, 10,
             12, 20, 72, 13, 19, 16, 8, 18, 12, 13, 17, 7, 18, 52, 17, 16, 15, 5, 23, 11, 13, 12, 9, 9, 5,
             8, 28, 22, 35, 45, 48, 43, 13, 31, 7, 10, 10, 9, 8, 18, 19, 2, 29, 176, 7, 8, 9, 4, 8, 5,
             6, 5, 6, 8, 8, 3, 18, 3, 3, 21, 26, 9, 8, 24, 13, 10, 7, 12, 15, 21, 10, 20, 14, 9, 6}, // Psa
            {33, 22, 35, 27, 23, 35, 27, 36, 18, 32, 31, 28, 25, 35, 33, 33, 28, 24, 29, 30, 31, 29, 35, 34, 28,
             28, 27, 28, 27, 33, 31}, // Pro
            {18, 26, 22, 16, 20, 12, 29, 17, 18, 20, 10, 14}, // Ecc
            {17, 17, 11, 16, 16, 13, 13, 14}, // Sng
            {31, 22, 26, 6, 30, 13, 25, 22, 21, 34, 16, 6, 22, 32, 9, 14, 14, 7, 25, 6, 17, 25, 18, 23, 12,
             21, 13, 29, 24, 33, 9, 20, 24, 17, 10, 22, 38, 22, 8, 31, 29, 25, 28, 28, 25, 13, 15, 22, 26, 11,
             23, 15, 12, 17, 13, 12, 21, 14, 21, 22, 11, 12, 19, 12, 25, 24}, // Isa
            {19, 37, 25, 31, 31, 30, 34, 22, 26, 25, 23, 17, 27, 22, 21, 21, 27, 23, 15, 18, 14, 30, 40, 10, 38,
             24, 22, 17, 32, 24, 40, 44, 26, 22, 19, 32, 21, 28, 18, 16, 18, 22, 13, 30, 5, 28, 7, 47, 39, 46,
             64, 34}, // Jer
            {22, 22, 66, 22, 22}, // Lam
            {28, 10, 27, 17, 17, 14, 27, 18, 11, 22, 25, 28, 23, 23, 8, 63, 24, 32, 14, 49, 32, 31, 49, 27, 17,
             21, 36, 26, 21, 26, 18, 32, 33, 31, 15, 38, 28, 23, 29, 49, 26, 20, 27, 31, 25, 24, 23, 35}, // Eze
            {21, 49, 30, 37, 31, 28, 28, 27, 27, 21, 45, 13}, // Dan
            {11, 23, 5, 19, 15, 11, 16, 14, 17, 15, 12, 14, 16, 9}, // Hos
            {20, 32, 21}, // Joe
            {15, 16, 15, 13, 27, 14, 17, 14, 15}, // Amo
            {21}, // Oba
            {17, 10, 10, 11}, // Jon
            {16, 13, 12, 13, 15, 16, 20}, // Mic
            {15, 13, 19}, // Nah
            {17, 20, 19}, // Hab
            {18, 15, 20}, // Zep
            {15, 23}, // Hag
            {21, 13, 10, 14, 11, 15, 14, 23, 17, 12, 17, 14, 9, 21}, // Zec
            {14, 17, 18, 6}, // Mal
            {25, 23, 17, 25, 48, 34, 29, 34, 38, 42, 30, 50, 58, 36, 39, 28, 27, 35, 30, 34, 46, 46, 39, 51, 46,
             75, 66, 20}, // Mat
            {45, 28, 35, 41, 43, 56, 37, 38, 50, 52, 33, 44, 37, 72, 47, 20}, // Mar
            {80, 52, 38, 44, 39, 49, 50, 56, 62, 42, 54, 59, 35, 35, 32, 31, 37, 43, 48, 47, 38, 71, 56, 53}, // Luk
            {51, 25, 36, 54, 47, 71, 53, 59, 41, 42, 57, 50, 38, 31, 27, 33, 26, 40, 42, 31, 25}, // Jhn
            {26, 47, 26, 37, 42, 15, 60, 40, 43, 48, 30, 25, 52, 28, 41, 40, 34, 28, 41, 38, 40, 30, 35, 27, 27,
             32, 44, 31}, // Act
            {32, 29, 31, 25, 21, 23, 25, 39, 33, 21, 36, 21, 14, 23, 33, 27}, // Rom
            {31, 16, 23, 21, 13, 20, 40, 13, 27, 33, 34, 31, 13, 40, 58, 24}, // 1Co
            {24, 17, 18, 18, 21, 18, 16, 24, 15, 18, 33, 21, 14}, // 2Co
            {24, 21, 29, 31, 26, 18}, // Gal
            {23, 22, 21, 32, 33, 24}, // Eph
            {30, 30, 21, 23}, // Phl
            {29, 23, 25, 18}, // Col
            {10, 20, 13, 18, 28}, // 1Th
            {12, 17, 18}, // 2Th
            {20, 15, 16, 16, 25, 21}, // 1Ti
            {18, 26, 17, 22}, // 2Ti
            {16, 15, 15}, // Tit
            {25}, // Phm
            {14, 18, 19, 16, 14, 20, 28, 13, 28, 39, 40, 29, 25}, // Heb
            {27, 26, 18, 17, 20}, // Jas
            {25, 25, 22, 19, 14}, // 1Pe
            {21, 22, 18}, // 2Pe
            {10, 29, 24, 21, 21}, // 1Jo
            {13}, // 2Jo
            {14}, // 3Jo
            {25}, // Jde
            {20, 29, 22, 11, 14, 17, 17, 13, 21, 11, 19, 17, 18, 20, 8, 21, 18, 24, 21, 15, 27, 21}, // Rev
    };

    /** Code and title of each book, in canonical order. */
    private static final String[][] BOOKS = {
            {"Gen", "Genesis"}, {"Exo", "Exodus"}, {"Lev", "Leviticus"}, {"Num", "Numbers"},
            {"Deu", "Deuteronomy"}, {"Jos", "Joshua"}, {"Jdg", "Judges"}, {"Rth", "Ruth"},
            {"1Sa", "1 Samuel"}, {"2Sa", "2 Samuel"}, {"1Ki", "1 Kings"}, {"2Ki", "2 Kings"},
            {"1Ch", "1 Chronicles"}, {"2Ch", "2 Chronicles"}, {"Ezr", "Ezra"}, {"Neh", "Nehemiah"},
            {"Est", "Esther"}, {"Job", "Job"}, {"Psa", "Psalms"}, {"Pro", "Proverbs"},
            {"Ecc", "Ecclesiastes"}, {"Sng", "Song of Solomon"}, {"Isa", "Isaiah"}, {"Jer", "Jeremiah"},
            {"Lam", "Lamentations"}, {"Eze", "Ezekiel"}, {"Dan", "Daniel"}, {"Hos", "Hosea"},
            {"Joe", "Joel"}, {"Amo", "Amos"}, {"Oba", "Obadiah"}, {"Jon", "Jonah"},
            {"Mic", "Micah"}, {"Nah", "Nahum"}, {"Hab", "Habakkuk"}, {"Zep", "Zephaniah"},
            {"Hag", "Haggai"}, {"Zec", "Zechariah"}, {"Mal", "Malachi"}, {"Mat", "Matthew"},
            {"Mar", "Mark"}, {"Luk", "Luke"}, {"Jhn", "John"}, {"Act", "Acts"},
            {"Rom", "Romans"}, {"1Co", "1 Corinthians"}, {"2Co", "2 Corinthians"}, {"Gal", "Galatians"},
            {"Eph", "Ephesians"}, {"Phl", "Philippians"}, {"Col", "Colossians"}, {"1Th", "1 Thessalonians"},
            {"2Th", "2 Thessalonians"}, {"1Ti", "1 Timothy"}, {"2Ti", "2 Timothy"}, {"Tit", "Titus"},
            {"Phm", "Philemon"}, {"Heb", "Hebrews"}, {"Jas", "James"}, {"1Pe", "1 Peter"},
            {"2Pe", "2 Peter"}, {"1Jo", "1 John"}, {"2Jo", "2 John"}, {"3Jo", "3 John"},
            {"Jde", "Jude"}, {"Rev", "Revelation"}
    };

    /** Book code by index; index 0 is unused. */
    public static final String[] bookNames = new String[67];
    /** Book code to its index. */
    public static final HashMap bookIndexes = new HashMap();
    /** Book code to its title, as "Genesis" or "Song of Solomon". */
    public static final HashMap bookTitles = new HashMap();
    /** Number of chapters before each book. */
    public static final int[] bookOffsets = new int[67];
    /** Codes of the books that have a single chapter. */
    public static final Set singleChapterBooks = new HashSet();
    /** Lowercase book names and abbreviations to book codes. */
    public static final BookAbbreviations bookAliases = new BookAbbreviations();

    /** A further reference that starts a new chapter: "; 4:5", ", 4:5-7". */
    public static final Pattern continuationPattern = Pattern.compile("^([;,]\\s*)((\\d+)(?::\\d+)?(?:-\\d+(?::\\d+)?)?)");
    /** A further verse or chapter without a book: ", 18", "; 5-7". */
    public static final Pattern verseContinuationPattern = Pattern.compile("^([;,]\\s*)(\\d+(?:-\\d+)?)");
    /** A reference with its book: group 2 the whole of it, 3 the book, 4 the chapter, 5 the verse. */
    public static final Pattern fullReferencePattern = Pattern.compile("(^|[^\\p{L}\\d])(((?:[123]\\s?)?\\p{L}+\\.?)\\s*(\\d+)(?::(\\d+))?(?:-\\d+(?::\\d+)?)?)");

    /** Words that name a book but are searched as words, each with the book it names. */
    public static final HashMap bookShortNames = new HashMap();
    public static final Set bookTerms = bookShortNames.keySet();
    /** Search box text that runs a search even though it reads as a reference. */
    public static final Set keywords = new HashSet();
    /** Versions whose Strong's numbers follow the KJV concordance; the others use the NASB95 one. */
    public static final Set kjvConcordanceVersions = new HashSet(Arrays.asList("KJV", "NKJV", "ASV", "YLT", "WEB"));
    /** The search filters; item 0 is the whole Bible. */
    public static final ArrayList filterItems = new ArrayList();
    /** The book indexes of each filter, by filter position. */
    public static final ArrayList filterBookLists = new ArrayList();

    static {
        int offset = 0;
        for (int i = 1; i <= 66; i++) {
            bookNames[i] = BOOKS[i - 1][0];
            bookIndexes.put(bookNames[i], i);
            bookTitles.put(bookNames[i], BOOKS[i - 1][1]);
            bookOffsets[i] = offset;
            offset += chapterVerseCounts[i].length;
            if (chapterVerseCounts[i].length == 1) {
                singleChapterBooks.add(bookNames[i]);
            }
        }
        for (String word : new String[]{"job", "acts", "numbers", "judges", "lamentations", "revelation",
                "ruth", "esther", "ezra", "nehemiah", "daniel", "hosea", "joel", "amos", "obadiah", "jonah",
                "micah", "nahum", "habakkuk", "zephaniah", "haggai", "zechariah", "malachi", "isaiah",
                "jeremiah", "joshua", "matthew", "mark", "luke", "john", "james", "jude", "titus", "philemon"}) {
            bookShortNames.put(word, bookAliases.get(word));
            keywords.add(word);
        }
        Object[][] filters = {
                {"Entire Bible", 1, 66}, {"Old Testament", 1, 39}, {"New Testament", 40, 66},
                {"Pentateuch", 1, 5}, {"Historical Books", 6, 17}, {"Poetical Books", 18, 22},
                {"Major Prophets", 23, 27}, {"Minor Prophets", 28, 39}, {"Gospels", 40, 43},
                {"Pauline Epistles", 45, 57}, {"General Epistles", 58, 65}};
        for (Object[] filter : filters) {
            int first = (Integer) filter[1];
            int last = (Integer) filter[2];
            ArrayList books = new ArrayList();
            for (int i = first; i <= last; i++) {
                books.add(i);
            }
            filterBookLists.add(books);
            String range = filterItems.isEmpty() ? "" : bookTitles.get(bookNames[first]) + " - " + bookTitles.get(bookNames[last]);
            filterItems.add(new FilterModels.FilterItem((String) filter[0], range));
        }
    }

    /** A number in base 36, one piece of the database key (BibleDatabase.deriveKey). */
    public static String fromIndex(int index) {
        return Integer.toString(index, 36);
    }
}
