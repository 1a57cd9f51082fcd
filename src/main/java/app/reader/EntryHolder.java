/*
 * Holds the FavoritesCategoriesFragment it is constructed with, as a final field.
 */
package app.reader;

public final class EntryHolder {
    public final FavoritesCategoriesFragment entry;

    public EntryHolder(FavoritesCategoriesFragment entry) {
        this.entry = entry;
    }
}
