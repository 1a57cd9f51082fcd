/*
 * Inflates the migration layout and looks up its four views once, so callers reach them as final
 * fields and give the view from getRoot to the host, for example to setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.zendalin.blb.R;
import rootview.RootViewHolder;

/**
 * Binding of activity_migration: the status line, the progress part and the part shown when the
 * migration is complete, with its continue button.
 */
public final class ActivityMigrationBinding implements RootViewHolder {
    private final View root;
    public final TextView statusText;
    public final View progressView;
    public final View completeView;
    public final Button continueButton;

    /**
     * Each lookup returns null when the layout lacks that id, and the field stays null.
     */
    private ActivityMigrationBinding(View root) {
        this.root = root;
        this.statusText = root.findViewById(R.id.status_text);
        this.progressView = root.findViewById(R.id.progress_view);
        this.completeView = root.findViewById(R.id.complete_view);
        this.continueButton = root.findViewById(R.id.continue_button);
    }

    public static ActivityMigrationBinding inflate(LayoutInflater inflater) {
        // With a null parent the view comes back unattached, and the caller must add it.
        return new ActivityMigrationBinding(inflater.inflate(R.layout.activity_migration, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
