/*
 * Inflates the donation prompt layout and looks up its three buttons once, so a caller wires their
 * clicks through the fields and shows the view from getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.zendalin.blb.R;
import rootview.RootViewHolder;

/**
 * Binding of activity_yecta: the donate, remind and dismiss buttons of the donation prompt.
 */
public final class ActivityYectaBinding implements RootViewHolder {
    private final View root;
    public final Button donateButton;
    public final Button remindButton;
    public final Button dismissButton;

    /**
     * A button whose id the layout lacks is left null.
     */
    private ActivityYectaBinding(View root) {
        this.root = root;
        this.donateButton = root.findViewById(R.id.donate_button);
        this.remindButton = root.findViewById(R.id.remind_button);
        this.dismissButton = root.findViewById(R.id.dismiss_button);
    }

    public static ActivityYectaBinding inflate(LayoutInflater inflater) {
        // The null parent leaves the view unattached until the caller adds it.
        return new ActivityYectaBinding(inflater.inflate(R.layout.activity_yecta, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
