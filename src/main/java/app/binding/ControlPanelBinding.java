/*
 * Holds the views of a constraint layout with a separator, four buttons, a title, an icon and a
 * subtitle. Each view sits in a public final field taken straight from the constructor. There is
 * no inflate or bind step here, so the caller must find the views and pass them in. getRoot
 * returns the constraint layout given as rootLayout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import rootview.RootViewHolder;

/** View binding holding the root and child views of its layout. */
public final class ControlPanelBinding implements RootViewHolder {
    /**
     * Returned by getRoot; it is the same instance passed as the first constructor argument.
     */
    public final ConstraintLayout rootLayout;

    public final View separatorView;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final TextView titleText;
    public final ImageView iconImage;
    public final TextView subtitleText;

    public ControlPanelBinding(
            ConstraintLayout rootLayout, View separatorView, ListView listView, Button firstButton, Button secondButton, Button thirdButton,
            Button fourthButton, TextView titleText, ImageView iconImage, TextView subtitleText) {
        this.rootLayout = rootLayout;
        this.separatorView = separatorView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
    }

    @Override
    public final View getRoot() {
        return rootLayout;
    }
}
