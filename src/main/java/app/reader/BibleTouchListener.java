package app.reader;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.zendalin.blb.BibleView;

/**
 * Chapter swipe on the Bible page: a horizontal fling to the left shows the next chapter, to the
 * right the previous one, while the CHAPTER_SWIPE setting is on. Touches are never consumed, so the
 * page still scrolls and takes taps.
 */
public final class BibleTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    public final BibleView view;
    public final GestureDetector detector;

    public BibleTouchListener(BibleView view, Context context) {
        this.view = view;
        this.detector = new GestureDetector(context, this);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.detector.onTouchEvent(event);
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        if (down == null || !this.view.prefsStore.prefs.getBoolean("CHAPTER_SWIPE", true)) {
            return false;
        }
        float dx = up.getX() - down.getX();
        float dy = up.getY() - down.getY();
        // Mostly sideways and longer than 100 px; shorter or steeper flings scroll the page.
        if (Math.abs(dx) > Math.abs(dy) * 2 && Math.abs(dx) > 100) {
            if (dx < 0) {
                this.view.showNextChapter();
            } else {
                this.view.showPreviousChapter();
            }
            return true;
        }
        return false;
    }
}
