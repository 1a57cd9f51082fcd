/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves. A FrameLayout that holds the activity's content and up to two menu views; a menu is
 * hidden until shown, then lies over the content on its side (left or right). A tap on the
 * uncovered content closes it. No dragging or animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** Part of the width that an open menu covers. */
    private static final float MENU_WIDTH = 0.85f;

    private View menu;
    private View secondaryMenu;
    private int mode = LEFT;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addMenuView(view, mode == RIGHT ? Gravity.END : Gravity.START);
    }

    public void setSecondaryMenu(View view) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = view;
        addMenuView(view, Gravity.END);
    }

    private void addMenuView(View view, int gravity) {
        view.setVisibility(View.GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
    }

    /** LEFT or LEFT_RIGHT put the menu on the left, RIGHT puts it on the right. */
    public void setMode(int mode) {
        this.mode = mode;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.END : Gravity.START;
            requestLayout();
        }
    }

    /** Moves the activity's content views into this layout and puts this layout in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        int count = contentParent.getChildCount();
        for (int i = 0; i < count; i++) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            addView(content, i);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return isShown(menu) || isShown(secondaryMenu);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        open(menu, secondaryMenu);
    }

    public void showSecondaryMenu(boolean animate) {
        open(secondaryMenu, menu);
    }

    public void showContent() {
        boolean wasShowing = isMenuShowing();
        hide(menu);
        hide(secondaryMenu);
        if (wasShowing && closedListener != null) {
            closedListener.onClosed();
        }
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    private void open(View shown, View other) {
        if (shown == null || isShown(shown)) {
            return;
        }
        hide(other);
        shown.setVisibility(View.VISIBLE);
        shown.bringToFront();
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * MENU_WIDTH);
        if (menu != null) {
            menu.getLayoutParams().width = menuWidth;
        }
        if (secondaryMenu != null) {
            secondaryMenu.getLayoutParams().width = menuWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** While a menu is open, a touch outside it closes the menu and goes no further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isMenuShowing()) {
            View open = isShown(menu) ? menu : secondaryMenu;
            if (event.getX() < open.getLeft() || event.getX() >= open.getRight()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isMenuShowing()) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
