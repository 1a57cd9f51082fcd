/*
 * Fills the floating view shown while a version row is dragged, copying the short name, long name,
 * online flag and language from the dragged row into the drag view's text fields. The clicked
 * view's tag must be a Pair whose second element is a String map holding those keys, or the casts
 * fail. Every variant value runs the same binding.
 */
package app.reader;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItem;

import java.util.Map;

import androidx.core.util.Pair;
import org.zendalin.blb.R;

public final class VersionDragItem extends DragItem {
  public final int variant;
  public TextView shortNameView;
  public TextView longNameView;
  public TextView onlineView;
  public TextView languageView;

  public VersionDragItem(Context context, int layoutId, int variant) {
    super(context, layoutId);
    this.variant = variant;
  }

  @Override
  public void onBindDragView(View clickedView, View dragView) {
    switch (variant) {
      case 0: {
        // The text views are looked up again on each bind and stored in the fields, so they always
        // refer to the current drag view.
        final var data = (Pair) clickedView.getTag();

        @SuppressWarnings("unchecked")
        final var item = (Map<String, String>) data.second;

        shortNameView = dragView.findViewById(R.id.version_short);
        longNameView = dragView.findViewById(R.id.version_long);
        onlineView = dragView.findViewById(R.id.local_online);
        languageView = dragView.findViewById(R.id.language);

        shortNameView.setText(item.get("versionShortDisplay"));
        longNameView.setText(item.get("versionLong"));
        onlineView.setText(item.get("isOnline"));
        languageView.setText(item.get("language"));
        break;
      }
      default: {
        final var data = (Pair) clickedView.getTag();

        @SuppressWarnings("unchecked")
        final var item = (Map<String, String>) data.second;

        shortNameView = dragView.findViewById(R.id.version_short);
        longNameView = dragView.findViewById(R.id.version_long);
        onlineView = dragView.findViewById(R.id.local_online);
        languageView = dragView.findViewById(R.id.language);

        shortNameView.setText(item.get("versionShortDisplay"));
        longNameView.setText(item.get("versionLong"));
        onlineView.setText(item.get("isOnline"));
        languageView.setText(item.get("language"));
        break;
      }
    }
  }
}
