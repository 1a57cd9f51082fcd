package app.views;

import android.view.View;

import rootview.RootViewHolder;

/**
 * Binding of a layout root and the one child view that is used: kind 3 the player frame and its
 * PlayerControlView, kind 2 the author audio header and its section TextView.
 */
public final class ChildViewBinding implements RootViewHolder {
    public final View root;
    public final int kind;
    public final View child;

    public ChildViewBinding(View root, int kind, View child) {
        this.root = root;
        this.kind = kind;
        this.child = child;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
