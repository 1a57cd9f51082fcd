/*
 * Shows backup entries in a list, binding each BackupInfo's name and path into a recycled row and
 * showing or hiding a check mark according to its autoBackup flag.
 */
package app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.zendalin.blb.R;

public final class BackupListAdapter extends ArrayAdapter {

    public ArrayList items;
    public final LayoutInflater inflater;

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BibleItemViewHolder view;
        // A null entry skips all binding, so convertView is returned exactly as passed in, which
        // may be null.
        BackupInfo item = (BackupInfo) this.items.get(position);
        if (item != null) {
            // A row is inflated only the first time. Its two text views are cached in a holder
            // stored as the row's tag, and recycled rows reuse that holder.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.app_backup_item, parent, false);
                view = new BibleItemViewHolder();
                view.titleView = (TextView) convertView.findViewById(R.id.ls_ut);
                view.subtitleView = (TextView) convertView.findViewById(R.id.ls_lt);
                convertView.setTag(view);
            } else {
                view = (BibleItemViewHolder) convertView.getTag();
            }

            view.titleView.setText(item.name);
            view.subtitleView.setText(item.path);
            view.key = item.path;
            // The check is turned about its vertical axis. At 0 degrees it faces the viewer; at
            // -90 it is edge-on and cannot be seen, while its layout space stays the same.
            if (item.autoBackup) {
                convertView.findViewById(R.id.ls_check).setRotationY(0.0F);
            } else {
                convertView.findViewById(R.id.ls_check).setRotationY(-90.0F);
            }
        }

        return convertView;
    }

    public BackupListAdapter(Context context, ArrayList items) {
        super(context, 0, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }
}
