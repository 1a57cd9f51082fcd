/*
 * Handles the confirm button for removing a favorites category. It first drains the category's
 * favorites through FavoritesStore, then clears each drained id from the open Bible view, then
 * tells the owner to refresh. Kind 0 also deletes the category row once no favorites remain in it.
 * Before the delete, it closes the gap in displayOrder. Any other kind empties the category but
 * keeps the category row and its order.
 */
package app.reader;

import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.zendalin.blb.BibleView;

public final class FavoriteDeleteListener2 implements DialogInterface.OnClickListener {
    public final FavoritesCategoriesFragment owner;
    public final long categoryId;
    public final int kind;

    public FavoriteDeleteListener2(FavoritesCategoriesFragment owner, long categoryId, int i) {
        this.kind = i;
        this.owner = owner;
        this.categoryId = categoryId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ArrayList arrayList;
                BibleView bibleView;
                FavoritesCategoriesFragment owner = this.owner;
                // The new instance is not kept; the static drainCategory and database calls below
                // run after it is built.
                new FavoritesStore(owner.context);
                // The BIBLE_VIEW fragment may be missing, so removing markers from the view is
                // guarded by a null check below.
                bibleView = (BibleView) owner.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
                long categoryId = this.categoryId;
                arrayList = FavoritesStore.drainCategory(categoryId);
                BibleDatabase store = FavoritesStore.database;
                store.ensureOpen();
                SQLiteDatabase db = store.database;
                // Counts favorites still tied to this category after the drain; zero means the
                // category can go.
                Cursor query = db.query("favorites", new String[]{"_id"}, "categoryID=?", new String[]{Long.toString(categoryId)}, null, null, null);
                i = query.getCount();
                query.close();
                // drop the category once it holds no favorites
                if (i == 0) {
                    // Shifts later categories up by one before the delete, because the subquery
                    // reads the deleted row's own displayOrder. For example, removing the category
                    // at order 2 of orders 1 to 4 turns 3 and 4 into 2 and 3.
                    store.execSql("UPDATE categories SET displayOrder=[displayOrder]-1 WHERE displayOrder>(SELECT displayOrder FROM categories WHERE _id=" + categoryId + ")");
                    store.database.delete("categories", "_id=?", new String[]{Long.toString(categoryId)});
                }
                if (bibleView != null) {
                    // Each drained entry is cast to Integer to match removeFavorite.
                    for (Object favorite : arrayList) {
                        bibleView.removeFavorite((Integer) favorite);
                    }
                }
                // The owner is notified whether or not the Bible view was found.
                owner.notifyFavoritesChanged();
                return;
            // The category row and its displayOrder stay untouched on this path.
            default:
                ArrayList arrayList2;
                FavoritesCategoriesFragment owner2 = this.owner;
                androidx.fragment.app.FragmentManager fragmentManager = owner2.activity.getSupportFragmentManager();
                new FavoritesStore(owner2.context);
                BibleView bibleView2 = (BibleView) fragmentManager.findFragmentByTag("BIBLE_VIEW");
                arrayList2 = FavoritesStore.drainCategory(this.categoryId);
                if (bibleView2 != null) {
                    for (Object favorite2 : arrayList2) {
                        bibleView2.removeFavorite((Integer) favorite2);
                    }
                }
                owner2.notifyFavoritesChanged();
                return;
        }
    }
}
