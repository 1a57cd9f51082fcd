/*
 * Pulls notifications from the server into a local notifications table and shows at most one due
 * notification over the Bible view. m0 sends the highest stored notificationId to the server,
 * keeps only the six allowed keys of each returned JSON object and inserts them as rows. w0 reads
 * back one unseen notification whose publish window covers the current time, then opens either a
 * donation dialog or a notification panel for it. Both methods share the notifications database
 * and the activity's session values, and w0 calls B0 on every path before it returns.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.DonationDismissListener;
import app.listeners.NotificationDismissListener;
import app.model.HighlightState;
import app.network.ApiClient;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class NotificationLoader extends androidx.fragment.app.l_2 {
    public final BibleReaderActivity activity;
    public final Context appContext;
    /**
     * Parsed notifications waiting for saveNotifications; each entry maps an allowed key to its
     * string value.
     */
    public final ArrayList notifications = new ArrayList();
    public final ArrayList allowedKeys;

    /**
     * Returns false when the body is not a JSON array or an element is not an object; any such
     * exception is caught and not rethrown. Values are read with getString, so they are stored as
     * text.
     */
    public final boolean parseNotifications(String responseBody) {
        try {
            JSONArray array = new JSONArray(responseBody);
            int a = 0;
            for (int l = array.length(); a < l; ++a) {
                JSONObject obj = array.getJSONObject(a);
                Iterator<String> iterator = obj.keys();
                HashMap notificationMap = new HashMap();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    // Unknown keys are dropped, so a saved row never names a column outside
                    // allowedKeys.
                    if (allowedKeys.contains(name)) {
                        notificationMap.put(name, obj.getString(name));
                    }
                }
                notifications.add(notificationMap);
            }

            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Each map becomes one inserted row, with its keys used as column names.
     */
    public final void saveNotifications() {
        BibleDatabase dao = BibleDatabase.getInstance(appContext, "notifications");
        ArrayList list = notifications;
        int size = list.size();

        for (int index = 0; index < size; ++index) {
            Map map = (Map) list.get(index);
            ContentValues contentValues = new ContentValues();
            for (String key : (Set<String>) map.keySet()) {
                contentValues.put(key, (String) map.get(key));
            }
            dao.ensureOpen();
            dao.database.insert("notifications", (String) null, contentValues);
        }
    }

    @Override
    public final void m0() {
        BibleReaderActivity act = activity;
        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
            try {
                Context ctx = appContext;
                BibleDatabase dao = BibleDatabase.getInstance(ctx, "notifications");
                dao.ensureOpen();
                int notificationId = 0;

                // Reads the largest stored notificationId, defaulting to 0 when the table is
                // empty; with ids 3 and 9 stored, the request carries id=9.
                Cursor cursor = dao.database.rawQuery("SELECT notificationId FROM notifications ORDER BY notificationId DESC LIMIT 1", (String[]) null);
                if (cursor.moveToFirst()) {
                    notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("notificationId"));
                }

                cursor.close();

                String apkHostname = (String) act.getSessionValue("apkHostname");
                String notifyPath = (String) act.getSessionValue("notifications");
                // The URL is the session's apkHostname, then the notifications path, then
                // "?id=9&rt=notifications" in the example above. The session sID is passed along
                // to ApiClient.fetch.
                String endpoint = apkHostname + notifyPath + "?id=" + notificationId + "&rt=notifications";
                String response = ApiClient.fetch(endpoint, null, (String) act.getSessionValue("sID"));

                // Rows are written only when the whole body parsed without an exception.
                if (parseNotifications(response)) {
                    saveNotifications();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void x0() {
    }

    @Override
    public final void w0() {
        HighlightState notification;
        BibleView view = (BibleView) activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        // Nothing is shown unless the BIBLE_VIEW fragment exists and is visible.
        if (view != null && (view.isVisible())) {
            BibleDatabase db = BibleDatabase.getInstance(view.appContext, "notifications");
            // The current time is taken in whole seconds since the epoch, so publishDate and
            // unPublishDate must be stored in seconds for the window check to hold.
            String now = Long.toString(System.currentTimeMillis() / 1000L);
            String[] args = new String[]{now, now};
            String[] notificationFields = new String[]{"notificationId", "category", "publishDate", "unPublishDate", "title", "bibleVersionId"};
            db.ensureOpen();
            SQLiteDatabase database = db.database;
            String table = "notifications";
            // The first query looks for a notification tied to a Bible version. Only when none is
            // due does the second query look for one with bibleVersionId 0. Each query returns at
            // most one row.
            String selection = "seen=0 AND publishDate<=? AND unPublishDate>=? AND bibleVersionId!=0";
            Cursor cur = database.query(table, notificationFields, selection, args, null, null, null, "1");
            if (cur.getCount() == 0) {
                cur.close();
                SQLiteDatabase secondaryDatabase = db.database;
                String[] noVersion = new String[]{now, now};
                String[] secondaryFields = new String[]{"notificationId", "category", "publishDate", "unPublishDate", "title", "bibleVersionId"};
                String table2 = "notifications";
                String selection2 = "seen=0 AND publishDate<=? AND unPublishDate>=? AND bibleVersionId=0";
                cur = secondaryDatabase.query(table2, secondaryFields, selection2, noVersion, null, null, null, "1");

            }

            notification = null;
            // Only the first row is used, and the cursor is closed on both branches.
            if (cur.getCount() > 0 && cur.moveToFirst()) {
                int notificationId = cur.getInt(cur.getColumnIndexOrThrow("notificationId"));
                int category = cur.getInt(cur.getColumnIndexOrThrow("category"));
                int publishDate = cur.getInt(cur.getColumnIndexOrThrow("publishDate"));
                int unpublishDate = cur.getInt(cur.getColumnIndexOrThrow("unPublishDate"));
                String title = cur.getString(cur.getColumnIndexOrThrow("title"));
                int bibleVersionId = cur.getInt(cur.getColumnIndexOrThrow("bibleVersionId"));
                notification = new HighlightState(title, notificationId, category, bibleVersionId);
                cur.close();
            } else {
                cur.close();
            }

            if (notification != null) {
                int categoryType = notification.category;
                // Category 5 opens the donation dialog, but only when the current time has reached
                // the stored Donation_Appeal value and the startup counter is above 5. A missing
                // counter reads as 5 and so does not pass.
                if (categoryType == 5) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long lastDonationAppealTime = view.prefsStore.getLong(currentTimeMillis, "Donation_Appeal");
                    int startUpCounter = view.prefsStore.prefs.getInt("Donation_Appeal_Startup_Counter", 5);
                    if (currentTimeMillis >= lastDonationAppealTime && startUpCounter > 5) {
                        // Orientation 2 is landscape, which gets side and top margins of 120
                        // instead of 20, and no bottom margin.
                        int margin = view.getResources().getConfiguration().orientation == 2 ? 120 : 20;
                        BibleReaderActivity activity = view.activity;
                        DialogPlusBuilder activityBuilder = DialogPlus.newDialog(activity);
                        ViewHolder builder = new ViewHolder(R.layout.donation_giving);
                        activityBuilder.setContentHolder(builder);
                        activityBuilder.setGravity(17);
                        activityBuilder.setCancelable(true);
                        activityBuilder.setMargin(margin, margin, margin, 0);
                        // Cancelling and all three buttons receive the current time. Donate Now
                        // and Not Now share DonateClickListener and differ only in its last
                        // argument.
                        DonationDismissListener dismissListener = new DonationDismissListener(currentTimeMillis, view);
                        activityBuilder.setOnCancelListener(dismissListener);
                        // The created dialog is stored on view.pendingTask, and its holder view is
                        // wired before show.
                        view.pendingTask = activityBuilder.create();
                        View donateView = view.pendingTask.getHolderView();
                        donateView.findViewById(R.id.DonateNow).setOnClickListener(new DonateClickListener(view, currentTimeMillis, db, notification, 0));
                        donateView.findViewById(R.id.RemindMe).setOnClickListener(new DonationAppealClickListener(view, currentTimeMillis));
                        donateView.findViewById(R.id.NotNow).setOnClickListener(new DonateClickListener(view, currentTimeMillis, db, notification, 1));
                        view.pendingTask.show();
                    }
                } else {
                    int targetVersionId = notification.bibleVersionId;
                    // A notification with bibleVersionId 0 skips the version check below and goes
                    // straight to the panel.
                    if (targetVersionId != 0) {
                        LinkedHashMap bibleStore = (LinkedHashMap) view.activity.getSessionValue("bibleStore");
                        Iterator<String> iterator = bibleStore.keySet().iterator();

                        // Only show a version-specific notification if that version is installed
                        do {
                            // When no default version matches, the notification is marked seen, so
                            // the seen=0 query no longer returns it, and w0 returns without
                            // showing anything.
                            if (!iterator.hasNext()) {
                                db = BibleDatabase.getInstance(view.appContext, "notifications");
                                db.markNotificationSeen(notification.id);
                                B0();
                                return;
                            }

                            String key = iterator.next();
                            // The match compares getSortOrder with bibleVersionId, not the store
                            // key, and only default versions count.
                            if (((BibleVersion) bibleStore.get(key)).isDefault() && ((BibleVersion) bibleStore.get(key)).getSortOrder() == targetVersionId) {
                                break;
                            }
                        } while (true);
                    }

                    int screenWidth = view.activity.getResources().getDisplayMetrics().widthPixels;
                    int scale = (int) view.activity.getResources().getDisplayMetrics().density;
                    BibleReaderActivity activity = view.activity;
                    DialogPlusBuilder activityBuilder = DialogPlus.newDialog(activity);
                    ViewHolder builder = new ViewHolder(R.layout.app_notifications);
                    activityBuilder.setContentHolder(builder);
                    // 81 is Gravity.BOTTOM combined with CENTER_HORIZONTAL, so the panel sits at
                    // the bottom centre.
                    activityBuilder.setGravity(81);
                    // DialogPlus has animations of its own only for the plain gravities (17, 48, 80).
                    activityBuilder.setInAnimation(com.orhanobut.dialogplus.R.anim.slide_in_bottom);
                    activityBuilder.setOutAnimation(com.orhanobut.dialogplus.R.anim.slide_out_bottom);
                    // The panel cannot be cancelled. The dismiss listener receives the view, the
                    // database and the notification.
                    activityBuilder.setCancelable(false);
                    activityBuilder.setMargin(80, 80, 80, 280);
                    NotificationDismissListener dismissListener = new NotificationDismissListener(view, db, notification, 6);
                    activityBuilder.setOnDismissListener(dismissListener);
                    // Width is capped at 600 density units and kept 10 units narrower than the
                    // screen. Density is truncated to an int: density 2.75 and width 1080 give
                    // min(1200, 1060) = 1060 pixels.
                    activityBuilder.setContentWidth(Math.min(scale * 600, screenWidth - scale * 10));
                    view.pendingTask = activityBuilder.create();
                    View notificationView = view.pendingTask.getHolderView();
                    ImageView closeButton = (ImageView) notificationView.findViewById(R.id.notification_close);
                    ((TextView) notificationView.findViewById(R.id.notification_category)).setText((String) ((CategoryNames) notification.categoryNames).get(categoryType));
                    ((TextView) notificationView.findViewById(R.id.notification_content)).setText(notification.title);
                    Resources resources = view.activity.getResources();
                    VectorDrawableCompat icon = VectorDrawableCompat.create(resources, R.drawable.ic_plus_white, null);

                    closeButton.setImageDrawable(icon);
                    int closeColor = view.activity.getColor(R.color.notification_close);
                    closeButton.setOnClickListener(new BibleViewClickListener(view, 0));
                    notificationView.findViewById(R.id.notification_button).setOnClickListener(new ScriptureClickListener(view, 0, notification));
                    view.pendingTask.show();
                }
            }
        }
        B0();
    }


    public NotificationLoader(BibleReaderActivity activity) {
        super(6);
        // These six names are the whitelist parseNotifications applies, and they match the columns
        // w0 reads back.
        String[] allowedKeysArray = new String[]{"notificationId", "category", "publishDate", "unPublishDate", "title", "bibleVersionId"};
        allowedKeys = new ArrayList(Arrays.asList(allowedKeysArray));
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }
}
