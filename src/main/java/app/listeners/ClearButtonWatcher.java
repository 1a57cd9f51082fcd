/*
 * Tints a clear button after every change to the text it watches, so the colour always follows
 * whether the text is empty.
 */
package app.listeners;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

/**
 * Greys the clear button while the search text is empty and shows it white otherwise (mode 1).
 */
public final class ClearButtonWatcher implements TextWatcher {
    public final ImageView button;
    public final int mode;

    public ClearButtonWatcher(ImageView button, int mode) {
        this.button = button;
        this.mode = mode;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // SRC_ATOP tints only the icon's drawn pixels and leaves its transparent areas clear.
        this.button.setColorFilter(text.length() == 0 ? Color.GRAY : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }
}
