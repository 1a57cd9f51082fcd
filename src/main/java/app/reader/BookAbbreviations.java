/*
 * Builds a lookup table from many spellings of biblical book names to three-character book codes.
 * It covers English abbreviations and full names, a few capitalized forms ending in a period,
 * Spanish names with and without accents, modern Hebrew transliterations and Latin-letter Greek
 * titles. The no-argument constructor adds all entries through the inherited put, so the map is
 * complete once that constructor returns and needs no further setup call. Lookups go through the
 * inherited get, which matches a key only when every character is equal, including case, spaces,
 * accents and punctuation, and returns null for any spelling not listed. The other constructor
 * yields an empty map instead.
 */
package app.reader;

import java.util.HashMap;

/**
 * Extends the raw HashMap type, so get returns Object and callers must cast the stored code to
 * String; a null key or a key that is not a String finds nothing, because every key added here is
 * a non-null String. Being final, the table cannot be widened by a subclass, but the inherited put
 * and remove stay public, so code holding an instance can still change its contents after
 * construction.
 */
public final class BookAbbreviations extends HashMap {

    /**
     * Creates the map without running any of the put calls in the other constructor, so every get
     * on an instance made this way returns null until entries are added from outside.
     */
    public BookAbbreviations(int csd) {
    }

    /**
     * Fills the table in one pass; the order of these calls matters only when the same key is put
     * twice, in which case the later put silently replaces the earlier code. HashMap iteration
     * order does not follow this insertion order, so code that walks the entries must not rely on
     * it.
     */
    public BookAbbreviations() {
        // Numbered books are listed both with a space after the digit and without one, so "1
        // chron" and "1chron" both give "1Ch"; a form with two spaces such as "1  chron" or with a
        // roman numeral such as "i chron" has no entry and returns null.
        put("1 ch", "1Ch");
        put("1ch", "1Ch");
        put("1 chr", "1Ch");
        put("1chr", "1Ch");
        put("1 chro", "1Ch");
        put("1chro", "1Ch");
        put("1 chron", "1Ch");
        put("1chron", "1Ch");
        put("1 chronicles", "1Ch");
        put("1chronicles", "1Ch");
        // "1 cr" is taken as "1Co", not "1Ch", so a two-letter "cr" after the digit means
        // Corinthians while Chronicles needs at least "ch".
        put("1 co", "1Co");
        put("1co", "1Co");
        put("1 cr", "1Co");
        put("1cr", "1Co");
        put("1 cor", "1Co");
        put("1cor", "1Co");
        put("1 cori", "1Co");
        put("1cori", "1Co");
        put("1 corint", "1Co");
        put("1corint", "1Co");
        put("1 corinth", "1Co");
        put("1corinth", "1Co");
        put("1 corinthian", "1Co");
        put("1corinthian", "1Co");
        put("1 corinthians", "1Co");
        put("1corinthians", "1Co");
        // The "#" in this key is a literal character that the input must contain for the entry to
        // match; the result is "1Jo", a different code from the unnumbered "Jhn".
        put("1 #j", "1Jo");
        put("1#j", "1Jo");
        put("1 jhn", "1Jo");
        put("1jhn", "1Jo");
        put("1 jo", "1Jo");
        put("1jo", "1Jo");
        // "1 jn" gives "1Jo" while bare "jn" further down gives "Jhn": the leading digit decides
        // between the numbered book and the unnumbered one, so a caller that strips the digit
        // before lookup gets a different code.
        put("1 jn", "1Jo");
        put("1jn", "1Jo");
        put("1 joh", "1Jo");
        put("1joh", "1Jo");
        put("1 john", "1Jo");
        put("1john", "1Jo");
        put("1 kgs", "1Ki");
        put("1kgs", "1Ki");
        put("1 ki", "1Ki");
        put("1ki", "1Ki");
        put("1 kin", "1Ki");
        put("1kin", "1Ki");
        put("1 king", "1Ki");
        put("1king", "1Ki");
        put("1 kings", "1Ki");
        put("1kings", "1Ki");
        put("1 kngs", "1Ki");
        put("1kngs", "1Ki");
        put("1 pe", "1Pe");
        put("1pe", "1Pe");
        put("1 pet", "1Pe");
        put("1pet", "1Pe");
        put("1 pete", "1Pe");
        put("1pete", "1Pe");
        put("1 peter", "1Pe");
        put("1peter", "1Pe");
        put("1 pt", "1Pe");
        put("1pt", "1Pe");
        put("1 sa", "1Sa");
        put("1sa", "1Sa");
        put("1 sam", "1Sa");
        put("1sam", "1Sa");
        put("1 samuel", "1Sa");
        put("1samuel", "1Sa");
        put("1 th", "1Th");
        put("1th", "1Th");
        put("1 the", "1Th");
        put("1the", "1Th");
        put("1 thes", "1Th");
        put("1thes", "1Th");
        put("1 thess", "1Th");
        put("1thess", "1Th");
        put("1 thessa", "1Th");
        put("1thessa", "1Th");
        put("1 thessal", "1Th");
        put("1thessal", "1Th");
        put("1 thessalon", "1Th");
        put("1thessalon", "1Th");
        put("1 thessalonian", "1Th");
        put("1thessalonian", "1Th");
        put("1 thessalonians", "1Th");
        put("1thessalonians", "1Th");
        put("1 ths", "1Th");
        put("1ths", "1Th");
        put("1 ti", "1Ti");
        put("1ti", "1Ti");
        put("1 tim", "1Ti");
        put("1tim", "1Ti");
        put("1 timo", "1Ti");
        put("1timo", "1Ti");
        put("1 timothy", "1Ti");
        put("1timothy", "1Ti");
        put("2 ch", "2Ch");
        put("2ch", "2Ch");
        put("2 chr", "2Ch");
        put("2chr", "2Ch");
        put("2 chro", "2Ch");
        put("2chro", "2Ch");
        put("2 chron", "2Ch");
        put("2chron", "2Ch");
        put("2 chronicles", "2Ch");
        put("2chronicles", "2Ch");
        put("2 co", "2Co");
        put("2co", "2Co");
        put("2 cr", "2Co");
        put("2cr", "2Co");
        put("2 cor", "2Co");
        put("2cor", "2Co");
        put("2 cori", "2Co");
        put("2cori", "2Co");
        put("2 corint", "2Co");
        put("2corint", "2Co");
        put("2 corinth", "2Co");
        put("2corinth", "2Co");
        put("2 corinthian", "2Co");
        put("2corinthian", "2Co");
        put("2 corinthians", "2Co");
        put("2corinthians", "2Co");
        put("2 #j", "2Jo");
        put("2#j", "2Jo");
        put("2 jhn", "2Jo");
        put("2jhn", "2Jo");
        put("2 jo", "2Jo");
        put("2jo", "2Jo");
        put("2 jn", "2Jo");
        put("2jn", "2Jo");
        put("2 joh", "2Jo");
        put("2joh", "2Jo");
        put("2 john", "2Jo");
        put("2john", "2Jo");
        put("2 kgs", "2Ki");
        put("2kgs", "2Ki");
        put("2 ki", "2Ki");
        put("2ki", "2Ki");
        put("2 kin", "2Ki");
        put("2kin", "2Ki");
        put("2 king", "2Ki");
        put("2king", "2Ki");
        put("2 kings", "2Ki");
        put("2kings", "2Ki");
        put("2 kngs", "2Ki");
        put("2kngs", "2Ki");
        put("2 pe", "2Pe");
        put("2pe", "2Pe");
        put("2 pet", "2Pe");
        put("2pet", "2Pe");
        put("2 pete", "2Pe");
        put("2pete", "2Pe");
        put("2 peter", "2Pe");
        put("2peter", "2Pe");
        put("2 pt", "2Pe");
        put("2pt", "2Pe");
        // Every other stem in this "2" block also appears in the "1" block, but "2 sm" and "2sm"
        // have no "1 sm" counterpart, so "2sm" gives "2Sa" while "1sm" returns null.
        put("2 sm", "2Sa");
        put("2sm", "2Sa");
        put("2 sa", "2Sa");
        put("2sa", "2Sa");
        put("2 sam", "2Sa");
        put("2sam", "2Sa");
        put("2 samuel", "2Sa");
        put("2samuel", "2Sa");
        put("2 th", "2Th");
        put("2th", "2Th");
        put("2 the", "2Th");
        put("2the", "2Th");
        put("2 thes", "2Th");
        put("2thes", "2Th");
        put("2 thess", "2Th");
        put("2thess", "2Th");
        put("2 thessa", "2Th");
        put("2thessa", "2Th");
        put("2 thessal", "2Th");
        put("2thessal", "2Th");
        put("2 thessalon", "2Th");
        put("2thessalon", "2Th");
        put("2 thessalonian", "2Th");
        put("2thessalonian", "2Th");
        put("2 thessalonians", "2Th");
        put("2thessalonians", "2Th");
        put("2 ths", "2Th");
        put("2ths", "2Th");
        put("2 ti", "2Ti");
        put("2ti", "2Ti");
        put("2 tim", "2Ti");
        put("2tim", "2Ti");
        put("2 timo", "2Ti");
        put("2timo", "2Ti");
        put("2 timothy", "2Ti");
        put("2timothy", "2Ti");
        // Only John has a "3" block, so "3jo" gives "3Jo" but a form such as "3 kings" has no
        // entry and returns null.
        put("3 #j", "3Jo");
        put("3#j", "3Jo");
        put("3 jhn", "3Jo");
        put("3jhn", "3Jo");
        put("3 jo", "3Jo");
        put("3jo", "3Jo");
        put("3 jn", "3Jo");
        put("3jn", "3Jo");
        put("3 joh", "3Jo");
        put("3joh", "3Jo");
        put("3 john", "3Jo");
        put("3john", "3Jo");
        // From here the keys carry no digit, and the shortest ones are each bound to a single
        // book, so "ac" gives "Act" and "am" gives "Amo".
        put("ac", "Act");
        put("acs", "Act");
        put("act", "Act");
        put("acts", "Act");
        put("am", "Amo");
        put("amo", "Amo");
        put("amos", "Amo");
        put("ams", "Amo");
        // Apocalypse spellings, including "apocolypse", resolve to the same "Rev" code that "rev"
        // and "revelation" produce further down.
        put("apocalypse", "Rev");
        put("apocolypse", "Rev");
        put("apoc", "Rev");
        put("apo", "Rev");
        put("canticle of canticles", "Sng");
        put("canticle canticles", "Sng");
        put("canticle", "Sng");
        put("canticles", "Sng");
        put("cant", "Sng");
        // The bare key "co" means "Col", while "1 co" and "2 co" mean the Corinthian books, so the
        // leading digit must stay attached when the key is formed.
        put("co", "Col");
        put("col", "Col");
        put("coll", "Col");
        put("collosians", "Col");
        put("collossians", "Col");
        put("colo", "Col");
        put("colos", "Col");
        put("coloss", "Col");
        put("colossian", "Col");
        put("colossians", "Col");
        put("colossi", "Col");
        put("colossions", "Col");
        // Daniel and Deuteronomy share their first letter; "da" gives "Dan" and "de" gives "Deu",
        // and "dnl" further down is a consonant-only form for "Dan".
        put("da", "Dan");
        put("dan", "Dan");
        put("dani", "Dan");
        put("daniel", "Dan");
        put("de", "Deu");
        put("deu", "Deu");
        put("deut", "Deu");
        put("deuter", "Deu");
        put("deutero", "Deu");
        put("deuteronomy", "Deu");
        put("dnl", "Dan");
        put("ecc", "Ecc");
        put("eccl", "Ecc");
        put("eccle", "Ecc");
        put("eccles", "Ecc");
        put("ecclesiastes", "Ecc");
        put("ec", "Ecc");
        put("ecls", "Ecc");
        put("ecs", "Ecc");
        put("ep", "Eph");
        put("eph", "Eph");
        put("ephe", "Eph");
        put("ephes", "Eph");
        put("ephesian", "Eph");
        put("ephesians", "Eph");
        put("ephesi", "Eph");
        put("ephesions", "Eph");
        put("ephsns", "Eph");
        put("es", "Est");
        put("ester", "Est");
        put("est", "Est");
        put("esther", "Est");
        put("esth", "Est");
        put("estr", "Est");
        put("exd", "Exo");
        put("exds", "Exo");
        put("ex", "Exo");
        put("exod", "Exo");
        put("exodus", "Exo");
        put("exo", "Exo");
        // "ez" is taken by Ezekiel, so Ezra is reachable only through "ezr", "ezra", and the
        // Spanish "esdras" and "esd" added later.
        put("ez", "Eze");
        put("eze", "Eze");
        put("ezek", "Eze");
        put("ezekiel", "Eze");
        put("ezra", "Ezr");
        put("ezr", "Ezr");
        put("ga", "Gal");
        put("gala", "Gal");
        put("galat", "Gal");
        put("galatians", "Gal");
        put("galati", "Gal");
        put("galations", "Gal");
        put("gal", "Gal");
        put("gals", "Gal");
        put("ge", "Gen");
        put("gene", "Gen");
        put("genes", "Gen");
        put("genesi", "Gen");
        put("genesis", "Gen");
        put("gen", "Gen");
        put("glts", "Gal");
        put("gns", "Gen");
        put("haba", "Hab");
        put("habak", "Hab");
        put("habakk", "Hab");
        put("habakkuk", "Hab");
        put("hab", "Hab");
        put("hagai", "Hag");
        put("haggai", "Hag");
        put("hagg", "Hag");
        put("hag", "Hag");
        put("hbk", "Hab");
        put("hbr", "Heb");
        put("hbrs", "Heb");
        put("he", "Heb");
        put("heb", "Heb");
        put("hebres", "Heb");
        put("hebrew", "Heb");
        put("hebrews", "Heb");
        put("hebr", "Heb");
        put("hga", "Hag");
        put("ho", "Hos");
        put("hosea", "Hos");
        put("hose", "Hos");
        put("hos", "Hos");
        put("hsa", "Hos");
        put("isaiah", "Isa");
        put("isaia", "Isa");
        put("isai", "Isa");
        put("isa", "Isa");
        put("ish", "Isa");
        put("is", "Isa");
        put("ja", "Jas");
        put("jame", "Jas");
        put("james", "Jas");
        put("jam", "Jas");
        put("jas", "Jas");
        // "jb" gives "Job" and "jl" gives "Joe", consonant-only keys for books whose names begin
        // with "jo", like "jon", "jos" and "joh".
        put("jb", "Job");
        put("jde", "Jde");
        put("jdg", "Jdg");
        put("jdgs", "Jdg");
        put("je", "Jer");
        put("jere", "Jer");
        put("jeremiah", "Jer");
        put("jerem", "Jer");
        put("jer", "Jer");
        // The lowercase spelling of a code maps back to that code, so lowercasing a code such as
        // "Jhn", "Rth", "Sng" or "Phm" and looking it up returns it unchanged.
        put("jhn", "Jhn");
        put("jl", "Joe");
        put("jms", "Jas");
        put("jn", "Jhn");
        put("job", "Job");
        put("joe", "Joe");
        put("joel", "Joe");
        put("joh", "Jhn");
        put("john", "Jhn");
        put("jonah", "Jon");
        put("jona", "Jon");
        put("jon", "Jon");
        put("josh", "Jos");
        put("joshua", "Jos");
        put("jos", "Jos");
        put("jr", "Jer");
        put("jsh", "Jos");
        put("jude", "Jde");
        put("judge", "Jdg");
        put("judges", "Jdg");
        put("judg", "Jdg");
        put("la", "Lam");
        put("lame", "Lam");
        put("lamen", "Lam");
        put("lamentation", "Lam");
        put("lamentations", "Lam");
        put("lament", "Lam");
        put("lam", "Lam");
        put("le", "Lev");
        put("levi", "Lev");
        put("levitic", "Lev");
        put("leviticus", "Lev");
        put("levit", "Lev");
        put("lev", "Lev");
        put("lke", "Luk");
        put("lk", "Luk");
        put("luke", "Luk");
        put("luk", "Luk");
        put("lu", "Luk");
        put("malachi", "Mal");
        put("malach", "Mal");
        put("malac", "Mal");
        put("mala", "Mal");
        put("malichi", "Mal");
        put("mal", "Mal");
        put("mar", "Mar");
        put("marc", "Mar");
        put("mark", "Mar");
        put("mathew", "Mat");
        put("mat", "Mat");
        put("matthe", "Mat");
        put("matthew", "Mat");
        put("matth", "Mat");
        put("matt", "Mat");
        put("mch", "Mic");
        put("micah", "Mic");
        put("mica", "Mic");
        put("mic", "Mic");
        put("mi", "Mic");
        put("mk", "Mar");
        put("mlci", "Mal");
        put("mlc", "Mal");
        put("mrk", "Mar");
        put("mr", "Mar");
        put("mth", "Mat");
        put("mt", "Mat");
        put("mtthw", "Mat");
        put("mtw", "Mat");
        put("nah", "Nah");
        put("nahum", "Nah");
        put("nahu", "Nah");
        put("na", "Nah");
        put("nehemiah", "Neh");
        put("nehem", "Neh");
        put("nehe", "Neh");
        put("neh", "Neh");
        put("ne", "Neh");
        put("number", "Num");
        put("numbers", "Num");
        put("numb", "Num");
        put("num", "Num");
        put("nu", "Num");
        put("obadiah", "Oba");
        put("obad", "Oba");
        put("oba", "Oba");
        put("obd", "Oba");
        put("ob", "Oba");
        // Philemon and Philippians share the "phil" stem; "phile" and longer Philemon spellings
        // give "Phm", while "phili", "philip" and bare "phil" give "Phl". The fifth letter
        // decides, and the short forms for Philemon are "phm" and "phn".
        put("philemon", "Phm");
        put("philem", "Phm");
        put("phile", "Phm");
        put("phili", "Phl");
        put("philipians", "Phl");
        put("philip", "Phl");
        put("philippians", "Phl");
        put("philippi", "Phl");
        put("philipp", "Phl");
        put("philipppian", "Phl");
        put("philli", "Phl");
        put("phillip", "Phl");
        put("phillippian", "Phl");
        put("phillippians", "Phl");
        put("phillippi", "Phl");
        put("phillipp", "Phl");
        put("phil", "Phl");
        put("ph", "Phl");
        put("phi", "Phl");
        put("phl", "Phl");
        put("phm", "Phm");
        put("phn", "Phm");
        put("php", "Phl");
        put("pro", "Pro");
        put("proverb", "Pro");
        put("proverbs", "Pro");
        put("prov", "Pro");
        put("pr", "Pro");
        put("prv", "Pro");
        put("prvs", "Pro");
        // Psalms accepts "ps" and "pss" as well as the singular "psalm", all giving "Psa".
        put("psalm", "Psa");
        put("psalms", "Psa");
        put("psal", "Psa");
        put("psa", "Psa");
        put("ps", "Psa");
        put("pss", "Psa");
        put("re", "Rev");
        put("revelation", "Rev");
        put("revelations", "Rev");
        put("revelat", "Rev");
        put("revel", "Rev");
        put("reve", "Rev");
        put("rev", "Rev");
        put("rms", "Rom");
        put("roman", "Rom");
        put("romans", "Rom");
        put("roma", "Rom");
        put("rom", "Rom");
        put("ro", "Rom");
        put("rth", "Rth");
        put("ru", "Rth");
        put("ruth", "Rth");
        put("rut", "Rth");
        put("sgs", "Sng");
        put("sng", "Sng");
        put("sngs", "Sng");
        put("solomon", "Sng");
        // Multi-word keys such as "song of solomon" contain single spaces as part of the key, so
        // input with a different number of spaces between the words finds nothing.
        put("song solomon", "Sng");
        put("songs solomon", "Sng");
        put("song of solomon", "Sng");
        put("songs of solomon", "Sng");
        put("song songs", "Sng");
        put("song of songs", "Sng");
        put("song", "Sng");
        put("songs", "Sng");
        put("son", "Sng");
        // "so" gives "Sng", while the reversed "os", added among the Spanish keys, gives "Hos".
        put("so", "Sng");
        put("sos", "Sng");
        put("tit", "Tit");
        put("titus", "Tit");
        put("tts", "Tit");
        put("zc", "Zec");
        put("zechariah", "Zec");
        put("zechar", "Zec");
        put("zecha", "Zec");
        put("zech", "Zec");
        put("zec", "Zec");
        put("zephaniah", "Zep");
        put("zephan", "Zep");
        put("zepha", "Zep");
        put("zeph", "Zep");
        put("zep", "Zep");
        put("ze", "Zep");
        put("zph", "Zep");
        put("zp", "Zep");
        
        // Abbreviations with a trailing period
        put ("Gen.", "Gen");
        // These keys keep their capital letters and trailing period, unlike the lowercase entries
        // above; because matching is case-sensitive, "Gen." gives "Gen" but "gen." returns null.
        put ("Deu.", "Deu");
        // "1Sa." and "2Sa." carry the digit with no space, and no spaced form such as "1 Sa." is
        // listed.
        put ("1Sa.", "1Sa");
        put ("2Sa.", "2Sa");
        put ("Prov.", "Pro");
        put ("Ps.", "Psa");
        put ("Eccl.", "Ecc");
        put ("Hab.", "Hab");
        put ("Jer.", "Jer");
        put ("Neh.", "Neh");
        put ("Hos.", "Hos");
        put ("Isa.", "Isa");
        // The lowercase forms "mt", "lu" and "jn", without the period, appear above and give the
        // same codes as these capitalized ones.
        put ("Mt.", "Mat");
        put ("Lu.", "Luk");
        put ("Jn.", "Jhn");
        put ("Eph.", "Eph");
        put ("Jam.", "Jas");
        
        // Spanish book names and abbreviations
        
        put("génesis", "Gen");
        // Spanish names are added both with and without accents, as "éxodo" and "exodo", because
        // String.equals treats an accented letter and its plain letter as different characters.
        // "génesis" has no plain twin here because "genesis" is already an English key giving
        // "Gen".
        put("éxodo", "Exo");
        put("exodo", "Exo");
        put("levítico", "Lev");
        put("levitico", "Lev");
        put("números", "Num");
        put("numeros", "Num");
        put("deuteronomio", "Deu");
        put("josué", "Jos");
        put("josue", "Jos");
        put("jueces", "Jdg");
        // Numbered Spanish books follow the English pattern of spaced and unspaced digit forms, so
        // "1 reyes" and "1reyes" both give "1Ki".
        put("1reyes", "1Ki");
        put("1 reyes", "1Ki");
        put("2reyes", "2Ki");
        put("2 reyes", "2Ki");
        put("1crónicas", "1Ch");
        put("1 crónicas", "1Ch");
        put("1cronicas", "1Ch");
        put("1 cronicas", "1Ch");
        put("2crónicas", "2Ch");
        put("2 crónicas", "2Ch");
        put("2cronicas", "2Ch");
        put("2 cronicas", "2Ch");
        put("esdras", "Ezr");
        put("nehemías", "Neh");
        put("nehemias", "Neh");
        put("salmos", "Psa");
        put("proverbios", "Pro");
        put("eclesiastés", "Ecc");
        put("eclesiastes", "Ecc");
        put("cantares", "Sng");
        put("isaías", "Isa");
        put("isaias", "Isa");
        put("jeremías", "Jer");
        put("jeremias", "Jer");
        put("lamentaciones", "Lam");
        put("ezequiel", "Eze");
        put("oseas", "Hos");
        put("amós", "Amo");
        put("abdías", "Oba");
        put("abdias", "Oba");
        put("jonás", "Jon");
        put("jonas", "Jon");
        put("miqueas",  "Mic");
        put("nahúm", "Nah");
        put("habacuc", "Hab");
        put("sofonías", "Zep");
        put("sofonias", "Zep");
        put("hageo", "Hag");
        put("zacarías", "Zec");
        put("zacarias", "Zec");
        put("malaquías", "Mal");
        put("malaquias", "Mal");
        
        put("mateo", "Mat");
        put("marcos", "Mar");
        put("lucas", "Luk");
        // "juan" alone gives the unnumbered code "Jhn", while "1 juan" and "1 de juan" give "1Jo".
        put("juan", "Jhn");
        put("hechos", "Act");
        put("romanos", "Rom");
        put("1corintios", "1Co");
        put("1 corintios", "1Co");
        put("2corintios", "2Co");
        put("2 corintios", "2Co");
        put("gálatas", "Gal");
        put("galatas", "Gal");
        put("efesios", "Eph");
        put("filipenses", "Phl");
        put("colosenses", "Col");
        put("1tesalonicenses", "1Th");
        put("1 tesalonicenses", "1Th");
        put("2tesalonicenses", "2Th");
        put("2 tesalonicenses", "2Th");
        put("1timoteo", "1Ti");
        put("1 timoteo", "1Ti");
        put("2timoteo", "2Ti");
        put("2 timoteo", "2Ti");
        put("tito", "Tit");
        put("filemón", "Phm");
        put("filemon", "Phm");
        put("hebreos", "Heb");
        put("santiago", "Jas");
        put("1pedro", "1Pe");
        put("1 pedro", "1Pe");
        put("2pedro", "2Pe");
        put("2 pedro", "2Pe");
        put("1juan", "1Jo");
        put("1 juan", "1Jo");
        put("2juan", "2Jo");
        put("2 juan", "2Jo");
        put("3juan", "3Jo");
        put("3 juan", "3Jo");
        put("judas", "Jde");
        put("apocalipsis", "Rev");
        
        // The "de" forms put the preposition between digit and name and are listed only with
        // spaces, so "1 de samuel" gives "1Sa" while "1desamuel" returns null.
        put("1 de samuel", "1Sa");
        put("2 de samuel", "2Sa");
        put("1 de reyes", "1Ki");
        put("2 de reyes", "2Ki");
        // Only the accented spelling has a "de" form here, so "1 de crónicas" gives "1Ch" while "1
        // de cronicas" returns null, even though "1 cronicas" is listed.
        put("1 de crónicas", "1Ch");
        put("2 de crónicas", "2Ch");
        put("1 de corintios", "1Co");
        put("2 de corintios", "2Co");
        put("1 de tesalonicenses", "1Th");
        put("2 de tesalonicenses", "2Th");
        put("1 de timoteo", "1Ti");
        put("2 de timoteo", "2Ti");
        put("1 de pedro", "1Pe");
        put("2 de pedro", "2Pe");
        put("1 de juan", "1Jo");
        put("2 de juan", "2Jo");
        put("3 de juan", "3Jo");
        
        
        // These short Spanish stems share the map with the English keys, so a new short key must
        // be checked against both languages, since put replaces an existing code without warning.
        put("gén", "Gen");
        put("núm", "Num");
        put("jue", "Jdg");
        
        put("1rey", "1Ki");
        put("2rey", "2Ki");
        put("1crón", "1Ch");
        put("2crón", "2Ch");
        put("esd", "Ezr");
        // "sal" gives "Psa", even though it is one letter away from "mal", which gives "Mal".
        put("sal", "Psa");
        put("ecl", "Ecc");
        put("ezeq", "Eze");
        put("os", "Hos");
        put("abd", "Oba");
        put("miq", "Mic");
        put("sof", "Zep");
        put("zac", "Zec");
        put("luc", "Luk");
        put("hech", "Act");
        // Both "hech" and "hch" give "Act".
        put("hch", "Act");
        put("ef", "Eph");
        put("fil", "Phl");
        put("1tes", "1Th");
        put("2tes", "2Th");
        put("filem", "Phm");
        put("sant", "Jas");
        put("1ped", "1Pe");
        put("2ped", "2Pe");
        
        
        
        // Hebrew Bible in Modern Hebrew Transliteration
        
        put("bereishit", "Gen");
        // The transliterations are lowercase like the English keys and need this exact spelling,
        // so "bereishit" gives "Gen" while any other transliteration of that name returns null.
        put("shmot", "Exo");
        put("vayikra", "Lev");
        put("bamidbar", "Num");
        put("devarim", "Deu");
        
        put("yehoshua", "Jos");
        put("shoftim", "Jdg");
        
        // Numbered books here put the digit at the end with no space, the reverse of the English
        // and Spanish forms, so "shmuel1" gives "1Sa" but "1 shmuel" and "shmuel 1" find nothing.
        put("shmuel1", "1Sa");
        put("shmuel2", "2Sa");
        put("melachim1", "1Ki");
        put("melachim2", "2Ki");
        // Multi-word names are joined with hyphens rather than spaces, so "divrei-hayamim1"
        // matches while "divrei hayamim1" returns null; the same holds for "shir-hashirim" below.
        put("divrei-hayamim1", "1Ch");
        put("divrei-hayamim2", "2Ch");
        put("nechemia", "Neh");
        
        put("iyov", "Job");
        put("tehillim", "Psa");
        put("mishlei", "Pro");
        put("kohelet", "Ecc");
        put("shir-hashirim", "Sng");
        
        put("yeshaiya", "Isa");
        put("yermiyahu", "Jer");
        put("eicha", "Lam");
        put("yechezkel", "Eze");
        put("hoshaya", "Hos");
        put("yoel", "Joe");
        put("ovadia", "Oba");
        put("yona", "Jon");
        put("micha", "Mic");
        put("nachum", "Nah");
        put("chabakuk", "Hab");
        put("tzephania", "Zep");
        put("chaggai", "Hag");
        put("zecharia", "Zec");
        
        // NT Greek in Mixed Latin/Greek
        
        put("kata maqqaion", "Mat");  put("maqqaion", "Mat");
        // Where a second key is given on a line, the title is added once with its leading word
        // "kata" or "pros" and once without it, so "kata markonv" and "markonv" both give "Mar".
        put("kata markonv", "Mar");   put("markonv", "Mar");
        put("kata loukan", "Luk");    put("loukan", "Luk");
        put("kata iwannhn", "Jhn");   put("iwannhn", "Jhn");
        put("praxeis apostolwn", "Act");   put("apostolwn", "Act");
        put("pros rwmaious", "Rom");  put("rwmaious", "Rom");
        // The trailing "av" and "bv" select the first and second book, as "korinqious av" giving
        // "1Co" and "korinqious bv" giving "2Co" show; "gv" in the John entries below gives the
        // third.
        put("pros korinqious av", "1Co");  put("korinqious av", "1Co");
        put("pros korinqious bv", "2Co");   put("korinqious bv", "2Co");
        
        // Galatians has only the "pros" form here, but bare "galatas" is already a Spanish key
        // giving "Gal", so the shortened form still resolves.
        put("pros galatas", "Gal");
        put("pros efesious", "Eph");   put("efesious", "Eph");
        put("pros filipphsious", "Phl"); put("filipphsious", "Phl");
        put("pros kolossaeis", "Col"); put("kolossaeis", "Col");
        put("pros qessalonikeis av", "1Th");  put("qessalonikeis av", "1Th");
        put("pros qessalonikeis bv", "2Th");  put("qessalonikeis bv", "2Th");
        put("pros timoqeon av", "1Ti");  put("timoqeon av", "1Ti");
        put("pros timoqeon bv", "2Ti");  put("timoqeon bv", "2Ti");
        put("pros titon", "Tit");  put("titon", "Tit");
        put("pros filhmona", "Phm");  put("filhmona", "Phm");
        put("pros ebraious", "Heb");  put("ebraious", "Heb");
        put("iakwbou", "Jas");
        put("petrou av", "1Pe");
        put("petrou bv", "2Pe");
        put("iwannou av", "1Jo"); 
        put("iwannou bv", "2Jo"); 
        put("iwannou gv", "3Jo"); 
        put("iouda", "Jde");
        put("apokaluyis ioannou", "Rev");  put("apokaluyis", "Rev");
        // "ioannou" gives "Rev", while the differently spelled "iwannou av" above gives "1Jo", so
        // the spelling of that stem decides between the two books.
        put("ioannou", "Rev");
    }
}
