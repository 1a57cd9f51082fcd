package app.reader;

import android.os.Bundle;

public final class BookPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public final int bookIndex;       // This adapter is bound to a single book

    public BookPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, int bookIndex) {
        super(fragmentManager);
        this.bookIndex = bookIndex;
    }

    @Override
    public final int getCount() {
        // Only one tab
        return 1;
    }

    @Override
    public final String getPageTitle(int position) {
        // Tab title is the book name
        return AdvancedKeywords.bookNames[bookIndex];
    }

    @Override
    public final androidx.fragment.app.Fragment getItem(int position) {
        // Always return the chapter-grid fragment for the specific book
        androidx.fragment.app.Fragment fragment = new QuickNavFragment2.ChapterGridFragment();
        // The grid reads its book from the BOOKNUM argument alone. Position is ignored, so every
        // page this adapter builds shows the same book.
        Bundle args = new Bundle();
        args.putInt("BOOKNUM", bookIndex);
        fragment.setArguments(args);
        return fragment;
    }
}
