/*
 * Handles taps on a Bible row whose view tag holds the version key, looked up in the "bibleStore"
 * map kept in the activity's session values. Action 0 fills a DialogPlus pop-up with the version's
 * details, adding the install date and file size for the default version. Any other action opens a
 * confirmation AlertDialog whose remove button hands the key, version and map to
 * BibleRemoveListener. If the version is selected or is "kjv", only a message is shown.
 */
package app.reader;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleReaderBase;
import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

/**
 * Click listener for a Bible row: action 0 shows the info dialog, any other action asks to
 * remove the Bible.
 */
public final class BibleMenuClickListener implements View.OnClickListener {

  public final int action;
  public final BibleListAdapter host;

  public BibleMenuClickListener(BibleListAdapter bibleListAdapter, int action) {
    this.action = action;
    host = bibleListAdapter;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0: {
        BibleReaderBase activity = host.activity;
        LinkedHashMap<String, BibleVersion> bibleStore = (LinkedHashMap<String, BibleVersion>) activity.getSessionValue("bibleStore");
        // A tag missing from the store yields null, and the getTimestamp call on the next line
        // then throws.
        BibleVersion current = bibleStore.get((String) view.getTag());
        AbstractDateTime buildDate = new DateTime(current.getTimestamp());
        int displayWidth = host.appContext.getResources().getDisplayMetrics().widthPixels;
        // Density is truncated to an int, so 2.75 becomes 2 and 1.5 becomes 1, which shrinks the
        // dp-based widths computed below.
        int density = (int) host.appContext.getResources().getDisplayMetrics().density;

        // Configure the pop-up dialog for the information on the Bible.
        DialogPlusBuilder dialogBuilder = DialogPlus.newDialog(activity);
        dialogBuilder.setContentHolder(new ViewHolder(org.zendalin.blb.R.layout.manage_bibles_info_view));
        dialogBuilder.setGravity(17);
        dialogBuilder.setCancelable(true);
        // The width is the smaller of 450dp and the screen width less 10dp; at density 3 a
        // 1080-pixel screen gives min(1350, 1050) = 1050 pixels.
        dialogBuilder.setContentWidth(Math.min(450 * density, displayWidth - 10 * density));
        DialogPlus alertDialog = dialogBuilder.create();
        Holder txtView = dialogBuilder.getHolder();

        ((TextView) txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.version_short)).setText(current.getVersionShortDisplay());
        ((TextView) txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.version_long)).setText(current.getLanguage());
        ((TextView) txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.language_long)).setText(current.getVersionShort());
        ((TextView) txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.redletter_long)).setText(current.isLocked() ? org.zendalin.blb.R.string.yes : org.zendalin.blb.R.string.no);

        ((TextView) txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.build_long)).setText(buildDate.toString("MM/dd/yyyy"));

        // Only the default version shows its install date and on-disk size. A version that is
        // neither default nor selected shows the local_online section instead.
        if (current.isDefault()) {
          AbstractDateTime installDate = new DateTime(current.getInstallDate());
          ((TextView) txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.install_long)).setText(installDate.toString("MM/dd/yyyy"));

          TextView file = txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.file_long);
          String str = current.getVersionShortDisplay().toLowerCase();
          int accessLevel = BibleDatabase.accessLevel;
          // The file path is filesDir/databases/v4/ plus the lowercased short display name plus
          // ".blb". If no file exists, the size stays 0.
          File bibleFile = new File(host.appContext.getFilesDir().getPath() + "/databases/v4/" + str + ".blb");
          double fileLength = 0;
          if (bibleFile.exists()) {
            fileLength = bibleFile.length();
          }

          // The pattern groups thousands, so 1234567 is shown as "1,234,567 bytes".
          file.setText(new DecimalFormat("###,###").format(fileLength) + " bytes");

          txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.install_info).setVisibility(View.VISIBLE);
          txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.file_info).setVisibility(View.VISIBLE);
        } else if (!current.isSelected()) {
          txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.local_online).setVisibility(View.VISIBLE);
        }

        ((TextView) txtView.getInflatedView().findViewById(org.zendalin.blb.R.id.copyright_long)).setText(Html.fromHtml(current.getCopyrightShort(), Html.FROM_HTML_MODE_LEGACY));

        alertDialog.show();
        break;
      }
      default: {
        String version = (String) view.getTag();
        BibleReaderActivity activity = host.activity;
        LinkedHashMap<String, BibleVersion> bibleStore = (LinkedHashMap<String, BibleVersion>) activity.getSessionValue("bibleStore");
        BibleVersion bibleVersion = bibleStore.get(version);
        // The "kjv" check compares the raw tag and is case-sensitive. Selected versions can never
        // be removed from here.
        if (!bibleVersion.isSelected() && !"kjv".equals(version)) {
          String alert = activity.getString(org.zendalin.blb.R.string.alert_remove_bibles);
          android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
          builder.setMessage(alert);
          builder.setTitle("Remove the " + version.toUpperCase() + " Bible?");
          builder.setPositiveButton(org.zendalin.blb.R.string.remove, new BibleRemoveListener(this,version,bibleVersion,bibleStore));
          builder.setNegativeButton(org.zendalin.blb.R.string.cancel, new DialogClickListener(0));
          AlertDialog removeDialog = builder.create();
          removeDialog.show();
        } else {
          activity.showMessage(org.zendalin.blb.R.string.cannot_remove_bibles);
        }
        break;
      }
    }
  }
}
