/*
 * Inflates the spring_donate layout, finds its three buttons once in the private constructor and
 * exposes them as final fields; inflate is the only way to build one, and getRoot returns the
 * unattached view for the caller to display.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.zendalin.blb.R;
import rootview.RootViewHolder;

/**
 * Binding of spring_donate: the donate, remind-later and dismiss buttons of the donation prompt.
 */
public final class SpringDonateBinding implements RootViewHolder {
    private final View root;
    public final Button donateButton;
    public final Button remindLaterButton;
    public final Button dismissButton;

    /**
     * Lookups search only within root, so each id must lie inside this layout; a missing one
     * leaves its field null.
     */
    private SpringDonateBinding(View root) {
        this.root = root;
        this.donateButton = root.findViewById(R.id.donate_button);
        this.remindLaterButton = root.findViewById(R.id.remind_later_button);
        this.dismissButton = root.findViewById(R.id.dismiss_button);
    }

    public static SpringDonateBinding inflate(LayoutInflater inflater) {
        return new SpringDonateBinding(inflater.inflate(R.layout.spring_donate, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
