package app.reader;

import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Copies (kind 1) or moves (kind 0) every favourite of categoryId into the category named by the
 * chosen entry of names. The favourites twin of CategoryPickListener.
 */
public final class CopyCategoryItemsListener implements DialogInterface.OnClickListener {
    public final FavoritesCategoriesFragment owner;
    public final long categoryId;
    public final CharSequence[] names;
    public final int kind;

    public CopyCategoryItemsListener(FavoritesCategoriesFragment owner, long categoryId, CharSequence[] names, int kind) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.names = names;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new FavoritesStore(this.owner.context);
        long targetId = FavoritesStore.database.getCategoryId(this.names[which].toString());
        ArrayList verses;
        switch (this.kind) {
            case 0:
                verses = FavoritesStore.drainCategory(this.categoryId);
                break;
            default: {
                verses = new ArrayList();
                Cursor cursor = FavoritesStore.database.getFavorites(this.categoryId);
                if (cursor.moveToFirst()) {
                    do {
                        verses.add(cursor.getInt(cursor.getColumnIndexOrThrow("bibleID")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                break;
            }
        }
        // A verse already in the target category is not added twice.
        FavoritesStore.addBiblesToCategory(targetId, verses);
        this.owner.notifyFavoritesChanged();
    }
}
