/*
 * Immutable reference value with three constructors. The no-argument one yields type 1 with empty
 * strings and zero numbers. The other two yield type 0 and need verses to be a comma-separated
 * list of integers.
 */
package app.reader;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;


public final class ScriptureRef {
  public final String text;
  public final String bookName;
  public final String language;
  public final String reference;
  public final int bookId;
  public final String title;
  public final String subtitle;
  public final int chapter;
  public final int verse;
  public final int type;
  public final String note;
  public final boolean isDefault;

  public ScriptureRef() {
    this.type = 1;

    this.bookId = 0;
    this.title = null;
    this.subtitle = null;

    this.chapter = 0;
    this.verse = 0;
    this.note = null;

    this.text = "";
    this.bookName = "";
    this.reference = "";
    this.isDefault = false;
    this.language = "";
  }

  public ScriptureRef(int book_id, String book_name, String book_title, String verses, int chapter, int verse, String note) {
    this.type = 0;

    this.text = "";
    this.bookName = "";
    this.reference = "";
    this.isDefault = false;
    this.language = "";

    this.bookId = book_id;
    // book_name goes to title and book_title goes to subtitle.
    this.title = book_name;
    this.subtitle = book_title;
    // The parsed set is not kept.
    Set values = Arrays.stream(verses.split(",")).map(String::trim).map(Integer::valueOf).collect(Collectors.toSet());
    this.chapter = chapter;
    this.verse = verse;
    this.note = note;
  }

  public ScriptureRef(int book_id, String text, String bookName, String verses, String title, boolean isDefault, String reference, String language) {
    this.type = 0;
    this.text = text;
    this.bookName = bookName;
    this.reference = reference;
    this.language = language;

    this.bookId = book_id;
    this.title = title;
    // The parsed set is not kept.
    Set values = Arrays.stream(verses.split(",")).map(String::trim).map(Integer::valueOf).collect(Collectors.toSet());
    this.subtitle = null;
    // This form keeps no chapter, verse or note; they stay 0 and null.
    this.chapter = 0;
    this.isDefault = isDefault;
    this.verse = 0;
    this.note = null;
  }

}
