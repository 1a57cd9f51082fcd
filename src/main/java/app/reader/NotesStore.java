package app.reader;

import android.content.Context;
import android.net.Uri;

public final class NotesStore
{
  public static BibleDatabase store;

  // Parsed once when the class loads; the result is not kept.
  static
  {
    Uri.parse("sqlite://org.zendalin.blb/NotesByBook");
  }

  public NotesStore(Context context)
  {
    // Each construction replaces the store shared by all instances.
    store = BibleDatabase.getInstance(context.getApplicationContext(), "notes");
  }
}
