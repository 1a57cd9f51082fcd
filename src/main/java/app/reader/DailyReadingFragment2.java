/*
 * Shows the daily Bible reading screen in one of two forms, chosen by the ReadingPlanID
 * preference. With a plan subscribed, onCreateView reads progress from PreferenceStore: the
 * chapters read as CSV, the tagged chapters, the start and last-updated times and the
 * accountability flag. It then asks ReadingDatabase, plus raw SQL on its BibleDatabase, for the
 * next passage, the schedule lag and the totals, and fills the subscribed layout. With no plan, it
 * shows today's reading from plan 1 and one subscribe entry per plan. Buttons go through
 * PlanClickListener with an action code, and after startPlan writes new preferences,
 * restartFragment rebuilds the screen so onCreateView runs again.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import app.reader.data.ReadingDatabase;
import app.prefs.PreferenceStore;
import android.text.TextUtils;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;

public class DailyReadingFragment2 extends androidx.fragment.app.Fragment {
    public BibleReaderActivity activity;
    public ReadingDatabase readingDb;
    public PreferenceStore prefs;
    public FirebaseAnalytics analytics;
    /**
     * Dismissed in onPause when set, so a dialog opened from this screen does not stay up after
     * the fragment pauses.
     */
    public AlertDialog dialog = null;
    public boolean accountability;
    public int planId;
    /**
     * Start of the current plan in epoch milliseconds; schedule lag is measured from this day.
     */
    public long startDate;
    public long lastUpdated;

    /**
     * Chapter ids read so far, parsed from the ChaptersRead CSV; its size is both the
     * completed-chapter count and the value passed to nextPassage.
     */
    public ArrayList<String> chaptersReadList = new ArrayList<String>();
    public Set<String> chaptersTagged = new HashSet<>();

    public ProgressBar progressBar;
    public int progressPercent = 0;

    /**
     * Chapter ids in the reading now shown, filled from the reading cursor in either branch of
     * onCreateView.
     */
    public HashSet<String> chaptersRead = new HashSet<>();

    /**
     * Collects the chapterID of every row, with duplicates collapsing in the set. moveToFirst
     * rewinds the cursor first, so all rows are read wherever an earlier reader left it, and an
     * empty cursor yields an empty set. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public static HashSet<String> readChapterIds(Cursor c) {
        HashSet<String> result = new HashSet<>();
        if (c.moveToFirst()) {
            do {
                result.add(c.getString(c.getColumnIndexOrThrow("chapterID")));
            } while (c.moveToNext());
        }
        return result;
    }

    /**
     * Database, preferences and analytics are created once here, before onCreateView and onResume
     * use them; the host activity must be a BibleReaderActivity or the cast fails.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BibleReaderActivity) getActivity();
        Context ctx = activity.getApplicationContext();
        readingDb = new ReadingDatabase(ctx);
        prefs = new PreferenceStore(ctx);
        analytics = activity.getAnalytics();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.createActionBar(R.drawable.ic_daily_reading_300, R.drawable.ic_home, R.string.daily_reading);
        // A plan id of 0, also the default when nothing is stored, means no subscription and
        // selects the plan-list layout.
        planId = prefs.prefs.getInt("ReadingPlanID", 0);

        if (planId > 0) {
            // older versions stored the read chapters as a string set
            try {
                // If ChaptersRead is still a string set, it is rewritten as one comma-joined
                // string. When it is already a string, getStringSet throws ClassCastException,
                // which is ignored so the stored CSV is read as it is.
                Set<String> start = new HashSet<String>();
                Set<String> all = prefs.prefs.getStringSet("ChaptersRead", start);
                if (!all.isEmpty()) {
                    prefs.putString("ChaptersRead", TextUtils.join(",", all));
                } else prefs.putString("ChaptersRead", "");
            } catch (ClassCastException e) {
            }
            String chaptersReadCsv = prefs.prefs.getString("ChaptersRead", "");
            ArrayList<String> readChapters = new ArrayList<String>();

            // StringTokenizer skips empty tokens, so an empty CSV gives an empty list and doubled
            // commas add nothing.
            StringTokenizer stoke = new StringTokenizer(chaptersReadCsv, ",");
            while (stoke.hasMoreTokens()) {
                String chapter = stoke.nextToken();
                readChapters.add(chapter);
            }
            // remove(Object) drops only the first "0" entry; "0" is also what the lag query below
            // puts into NOT IN when nothing has been read.
            readChapters.remove("0");
            chaptersReadList = readChapters;

            Set<String> start = new HashSet<String>();
            chaptersTagged = new HashSet<String>(prefs.prefs.getStringSet("ChaptersTagged", start));
            startDate = prefs.getLong(0, "StartDate");
            accountability = prefs.prefs.getBoolean("Accountability", false);
            lastUpdated = prefs.getLong(0, "LastUpdated");

            View view = inflater.inflate(R.layout.daily_reading_subscribed, container, false);

            Button todayButton = (Button) view.findViewById(R.id.todayButton);
            Button unsubButton = (Button) view.findViewById(R.id.unsubButton);
            TextView todayProgress = (TextView) view.findViewById(R.id.todayProgress);
            TextView onTrack = (TextView) view.findViewById(R.id.onTrack);

            // nextPassage is given the number of chapters read; a result of 0 is handled below as
            // the plan being finished.
            int nextRead = readingDb.nextPassage(planId, chaptersReadList.size());

            String progressTxt;

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            Cursor planC = readingDb.getPlan(planId);
            if (planC.moveToFirst()) {
                String planTitle = planC.getString(planC.getColumnIndexOrThrow("ReadingPlanTitle"));
                TextView todayTitle = (TextView) view.findViewById(R.id.todayTitle);
                todayTitle.setText(getString(R.string.dbrp_subscribed_to_plan, planTitle));
            }
            planC.close();

            if (nextRead == 0) {
                // read everything in the plan
                progressPercent = 100;
                progressTxt = "You have read all of the Bible.";
                // Finishing resets the stored progress but keeps ReadingPlanID, so the same plan
                // starts again from now with accountability off; the reset values are also written
                // into the fields.
                lastUpdated = System.currentTimeMillis();
                startDate = lastUpdated;
                prefs.putString("ChaptersRead", "");
                prefs.putStringSet("ChaptersTagged", new HashSet<String>());
                prefs.putLong(startDate, "StartDate");
                prefs.putBoolean("Accountability", false);
                prefs.putLong(lastUpdated, "LastUpdated");

                onTrack.setText(R.string.dbrp_congrats);
                todayProgress.setVisibility(View.GONE);
                todayButton.setVisibility(View.GONE);

                unsubButton.setText(R.string.dbrp_start_over);
                unsubButton.setOnClickListener(new PlanClickListener(this, 0));
            } else {
                DateTime today = new DateTime(System.currentTimeMillis());
                DateTime luDate = new DateTime(startDate);
                // monday = 1, sunday = 7
                int todayDow = today.getDayOfWeek();
                // if the start date is today, days between will be 0
                int behind = Days.daysBetween(luDate, today).getDays() + 1;

                if (planId == 8) {
                    // weekday plan: weekends are not counted
                    DateTime luStart = luDate.getDayOfWeek() > 5 ? luDate.plusDays(8 - luDate.getDayOfWeek()) : luDate;
                    DateTime todayStart = today.getDayOfWeek() > 5 ? today.minusDays(2 - (7 - today.getDayOfWeek())) : today;
                    // Weekend dates are moved to the next Monday for the start and the previous
                    // Friday for today. Then two days are subtracted for each whole week between
                    // the Monday of the start week and the Friday of today's week. Example: start
                    // on a Monday, today the following Monday gives 7 days and 1 week, so 7 - 2 +
                    // 1 = 6, the sixth weekday reading.
                    behind = Days.daysBetween(luStart, todayStart).getDays() - (Weeks.weeksBetween(luStart.withDayOfWeek(1), todayStart.withDayOfWeek(5)).getWeeks() * 2) + 1;
                }

                int daysBehind = behind;
                int readingsBehind = 0;

                ReadingDatabase rdb = readingDb;

                String ncr = TextUtils.join(",", chaptersReadList);
                // An empty read list becomes "0", so the NOT IN clause never has an empty list.
                String notRead = "".equals(ncr) ? "0" : ncr;
                BibleDatabase behindDb = (BibleDatabase) rdb.bibleDatabase;
                String behindTable = rdb.getPlanTable(planId);
                // Counts the distinct chapters scheduled at passage numbers below behind that are
                // not in the read list, that is, chapters owed; -1 marks a query that returned no
                // row.
                Cursor behindC = behindDb.database.rawQuery("SELECT count(distinct [chapterID]) AS cCount FROM [" + behindTable
                        + "] WHERE [passageID] < " + behind + " AND chapterID NOT IN (" + notRead + ")", null);
                if (behindC.moveToFirst()) {
                    readingsBehind = behindC.getInt(behindC.getColumnIndexOrThrow("cCount"));
                } else {
                    readingsBehind = -1;
                }
                behindC.close();

                // daysBehind is the scheduled day minus the next passage to read: 0 means today's
                // passage is next, -1 means it is already done, and positive values are days owed.
                // Example: starting today gives behind 1; with passage 2 next, the result is -1.
                daysBehind -= nextRead;

                int completedChapters = chaptersReadList.size();
                BibleDatabase totalDb = (BibleDatabase) readingDb.bibleDatabase;
                String totalTable = readingDb.getPlanTable(planId);
                Cursor totalC = totalDb.database.rawQuery("SELECT count(_id) AS cCount FROM [" + totalTable + "]", null);
                int totalChapters = totalC.moveToFirst() ? totalC.getInt(totalC.getColumnIndexOrThrow("cCount")) : -1;
                totalC.close();

                // Floors the percentage, e.g. 3 read of 40 plan rows gives 7.5, shown as 7; the
                // total counts every row of the plan table.
                progressPercent = (int) Math.round(Math.floor(((float)completedChapters / (float)totalChapters) * 100.0f));

                progressTxt = "You have read " + completedChapters + " chapter" + ((completedChapters == 1) ? "" : "s") + " of the Bible.";

                Cursor readingC = readingDb.getReadingCursor(nextRead, planId);
                // readChapterIds starts with moveToFirst, so it collects every row of readingC
                // whatever position getReadingText left the cursor in.
                String readingText = ReadingDatabase.getReadingText(readingC);
                chaptersRead = readChapterIds(readingC);
                readingC.close();

                // removeIf runs while holding the synchronized wrapper's lock, and because the
                // wrapper is backed by chaptersTagged, the entries matched by NotInPlanPredicate
                // are removed from the field itself.
                Set<String> synDings = Collections.synchronizedSet(chaptersTagged);
                synchronized (synDings) {
                    synDings.removeIf(new NotInPlanPredicate(this));
                }

                // In plan 8 on Saturday (6) or Sunday (7), the lag is read against the coming
                // Monday. -1 means the week's readings are done; 0 to 5 prompts catching up;
                // values above 5 or below -1 show the plain next reading.
                if (planId == 8 && accountability && (todayDow == 6 || todayDow == 7)) {
                    // if it's the weekend, switch to displaying Monday's reading.
                    if (daysBehind == -1) {
                        todayProgress.setText(Html.fromHtml("You are on track, so Monday's reading will be:<br>" + readingText, 0));
                    } else if (daysBehind > 5 || daysBehind < -1) {
                        todayProgress.setText(Html.fromHtml("Your next reading is:<br>" + readingText, 0));
                    } else if (daysBehind >= 0) {
                        todayProgress.setText(Html.fromHtml("Use today to get caught up. Read " + readingText, 0));
                    }
                } else if (daysBehind == 0 && accountability) {
                    todayProgress.setText(Html.fromHtml("Today's reading is:<br>" + readingText, 0));
                } else {
                    todayProgress.setText(Html.fromHtml("Your next reading is:<br>" + readingText, 0));
                }

                if (accountability) {
                    StringBuilder accountabilityStr = new StringBuilder();
                    accountabilityStr.append("You started reading on ");
                    // Indexed by Joda's 1-based getMonthOfYear, so slot 0 is an unused blank.
                    String[] months = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
                    accountabilityStr.append(months[luDate.getMonthOfYear()]);
                    // Chooses the English ordinal suffix for the start day: 1, 21 and 31 take st,
                    // 2 and 22 take nd, 3 and 23 take rd, and every other day, 11 to 13 included,
                    // takes th.
                    switch (luDate.getDayOfMonth()) {
                        case 1:
                        case 21:
                        case 31:
                            accountabilityStr.append(" ").append(luDate.getDayOfMonth()).append("st");
                            break;
                        case 2:
                        case 22:
                            accountabilityStr.append(" ").append(luDate.getDayOfMonth()).append("nd");
                            break;
                        case 3:
                        case 23:
                            accountabilityStr.append(" ").append(luDate.getDayOfMonth()).append("rd");
                            break;
                        default:
                            accountabilityStr.append(" ").append(luDate.getDayOfMonth()).append("th");
                            break;
                    }
                    accountabilityStr.append(", ").append(luDate.getYear());
                    accountabilityStr.append(" and you are currently ");
                    // Days ahead leave out today's reading: daysBehind -3 prints 2 days ahead, -2
                    // prints 1 day, and -1 falls through to on schedule below.
                    if (daysBehind < -1) {
                        accountabilityStr.append(Math.abs(daysBehind + 1)).append(" day").append((daysBehind < -2) ? "s" : "").append(" ahead of schedule in your readings.");
                    } else if (daysBehind > 365) {
                        accountabilityStr.append("more than a year behind schedule!  You might consider starting over in order to " + "get the expected value out of a daily reading program.");
                    } else if (daysBehind > 0) {
                        // The day count comes from daysBehind, while the chapter count is
                        // readingsBehind from the lag query.
                        accountabilityStr.append(daysBehind).append(" day").append((daysBehind > 1) ? "s" : "").append(" (").append(readingsBehind).append(" chapter").append((readingsBehind > 1) ? "s" : "").append(")").append(" behind schedule.");
                    } else {
                        accountabilityStr.append("on schedule with your readings!");
                        if (daysBehind == -1) {
                            accountabilityStr.append(" You have already read today's reading.");
                        } else {
                            accountabilityStr.append(" You have not yet read today's reading.");
                        }
                    }
                    onTrack.setText(accountabilityStr);
                }

                // Codes 1 and 2 tell the shared PlanClickListener which button fired, as code 0
                // does for the start-over button above.
                todayButton.setOnClickListener(new PlanClickListener(this, 1));
                unsubButton.setOnClickListener(new PlanClickListener(this, 2));
            }
            TextView chapterReadText = (TextView) view.findViewById(R.id.chapRead);
            chapterReadText.setText(progressTxt);
            TextView progressText = (TextView) view.findViewById(R.id.progressText);
            progressText.setText(getString(R.string.percent, progressPercent));
            return view;
        } else {
            View view = inflater.inflate(R.layout.daily_reading_notsubscribed, container, false);

            Button todayButton = (Button) view.findViewById(R.id.todayButton);

            DateTime currentDate = new DateTime();
            int todaysDOY = currentDate.getDayOfYear();
            boolean isLeap = currentDate.year().isLeap();

            int yearDay = todaysDOY;
            Resources resources = getResources();
            // In leap years, days from 61 onward are moved back by one, so Feb 29 (day 60) and Mar
            // 1 both map to 60 and plan 1 is read on a 365-day index.
            if (todaysDOY >= 61 && isLeap) {
                yearDay--;
            }
            // Plan 1 provides the suggested reading for users without a subscription, using the
            // adjusted day of the year as its passage number.
            Cursor readingC = readingDb.getReadingCursor(yearDay, 1);

            String todaysReading = ReadingDatabase.getReadingText(readingC);
            chaptersRead = readChapterIds(readingC);
            readingC.close();

            // fromHtml followed by toString strips the markup from the reading text, so the button
            // shows plain text.
            todayButton.setText(getString(R.string.toayds_reading, Html.fromHtml(todaysReading, 0).toString()));

            LinearLayout ll = view.findViewById(R.id.dbrpMain);
            BibleDatabase bibleDb = (BibleDatabase) readingDb.bibleDatabase;
            bibleDb.ensureOpen();
            // ensureOpen runs before the direct query; one entry is inflated per plan row, in
            // ReadingPlanOrder order, and appended to dbrpMain.
            Cursor c = bibleDb.database.query("ReadingPlans", new String[]{"_id", "ReadingPlanTitle", "ReadingPlanSummary", "ReadingPlanTable"}, null, null, null, null, "ReadingPlanOrder");
            if (c.moveToFirst()) {
                do {
                    View item = inflater.inflate(R.layout.daily_reading_entry, null);

                    TextView title = item.findViewById(R.id.dbrpTitle);
                    TextView descr = item.findViewById(R.id.dbrpDescr);
                    Button button = item.findViewById(R.id.dbrpSubscribeButton);

                    title.setText(c.getString(c.getColumnIndexOrThrow("ReadingPlanTitle")));
                    descr.setText(c.getString(c.getColumnIndexOrThrow("ReadingPlanSummary")));
                    // The plan _id is kept on the button tag, so the single action-3 listener can
                    // tell which plan was chosen.
                    button.setTag(c.getInt(c.getColumnIndexOrThrow("_id")));
                    button.setText(resources.getString(R.string.dbrp_subscribe, c.getString(c.getColumnIndexOrThrow("ReadingPlanTitle"))));

                    button.setOnClickListener(new PlanClickListener(this, 3));
                    ll.addView(item);
                } while (c.moveToNext());
            }
            c.close();
            todayButton.setOnClickListener(new PlanClickListener(this, 4));
            return view;
        }
    }

    @Override
    public final void onPause() {
        // Hides the keyboard for whichever view has focus in the dialog window before dismissing
        // it; the window or the focused view may be null.
        if (dialog != null) {
            Window window = dialog.getWindow();
            View v = null;
            if (window != null) {
                v = window.getCurrentFocus();
            }
            if (v != null) {
                activity.hideSoftInputFromWindow(v.findFocus());
            }
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        activity.refreshUi();
        Bundle b = new Bundle();
        b.putString("screen_name", "DAILY_READING");
        b.putString("screen_class", "DAILY_READING");
        analytics.logEvent("SCREEN_VIEW", b);
        analytics.logEvent("DAILY_READING", b);
        // progressBar is only looked up in the subscribed layout, so it stays null on the
        // plan-list screen; the percentage comes from onCreateView.
        if (progressBar != null) {
            progressBar.setProgress(progressPercent);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only a fixed tag is saved; the rest of the screen is rebuilt from preferences each time
        // the view is created.
        outState.putString("TAG", "DAILY_READING");
    }

    /**
     * Pops every back-stack entry synchronously, then swaps in a new instance under the
     * DAILY_READING tag and back-stack name, so the screen is rebuilt from the preferences just
     * written. The transaction is begun before the pops and committed after them.
     */
    public final void restartFragment() {
        androidx.fragment.app.FragmentManager fs = activity.getSupportFragmentManager();
        int count = fs.getBackStackEntryCount();
        androidx.fragment.app.FragmentTransaction trans = fs.beginTransaction();
        while (count-- > 0) {
            fs.popBackStackImmediate();
        }
        trans.replace(R.id.blank_maincontent, new DailyReadingFragment2(), "DAILY_READING");
        trans.addToBackStack("DAILY_READING");
        trans.commit();
    }

    /**
     * Records a fresh start for the chosen plan: an empty read list, and start and last-updated
     * times set to now, before rebuilding the screen. ChaptersTagged and Accountability keep their
     * stored values.
     */
    public final void startPlan(int which) {
        chaptersReadList = new ArrayList<>();
        startDate = System.currentTimeMillis();
        planId = which;
        lastUpdated = startDate;
        prefs.putInt(planId, "ReadingPlanID");
        prefs.putString("ChaptersRead", "");
        prefs.putLong(startDate, "StartDate");
        prefs.putLong(startDate, "LastUpdated");
        restartFragment();
    }
}
