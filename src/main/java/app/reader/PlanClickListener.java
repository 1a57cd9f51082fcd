/*
 * Routes clicks on the reading-plan screen of DailyReadingFragment2 by mode: 0 restarts the
 * fragment, 2 asks to unsubscribe, and 3 asks to subscribe to the plan tied to the clicked button.
 * Mode 1 or any other value opens a DailyReadingFragment in blank_maincontent. Dialogs are kept in
 * the fragment's dialog field, and their buttons pass control to DialogActionListener,
 * AccountabilityClickListener or DialogClickListener.
 */
package app.reader;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.text.TextUtils;
import org.zendalin.blb.R;

public final class PlanClickListener implements View.OnClickListener {
	public final int mode;
	public final DailyReadingFragment2 fragment;

	public PlanClickListener(DailyReadingFragment2 dailyReadingFragment2, int i) {
		this.mode = i;
		this.fragment = dailyReadingFragment2;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0 :
				this.fragment.restartFragment();
				return;
			case 1 : {
				DailyReadingFragment2 planFragment = this.fragment;
				FragmentManager fragmentManager = planFragment.activity.getSupportFragmentManager();
				FragmentTransaction manager = fragmentManager.beginTransaction();
				Fragment dailyReadingFragment = new DailyReadingFragment();
				Bundle bundle = new Bundle();
				// Chapters are passed as comma-joined strings, e.g. a list holding a and b becomes
				// a,b, and an empty collection gives an empty string.
				bundle.putString("CHAPTERS", TextUtils.join(",", planFragment.chaptersRead));
				bundle.putString("CHAPTERS_TAGGED", TextUtils.join(",", planFragment.chaptersTagged));
				dailyReadingFragment.setArguments(bundle);
				manager.replace(R.id.blank_maincontent, dailyReadingFragment, "DAILY_READING_VIEW");
				// Putting the transaction on the back stack lets Back return to the plan screen.
				manager.addToBackStack("DAILY_READING_VIEW");
				manager.commit();
				return;
			}
			case 2 : {
				DailyReadingFragment2 planFragment = this.fragment;
				AlertDialog.Builder builder = new AlertDialog.Builder(planFragment.activity);
				builder.setTitle("Un-subscribe?");
				builder.setMessage("By un-subscribing, you will lose your reading history. If you choose to start another plan, it will start over from the beginning of that reading plan.");
				builder.setPositiveButton("Un-Subscribe?", new DialogActionListener(1, planFragment));
				builder.setNegativeButton("Cancel", new DialogClickListener(0));
				planFragment.dialog = builder.create();
				planFragment.dialog.show();
				return;
			}
			case 3 : {
				// The clicked view must be a Button whose tag is an Integer plan id; planId is set
				// before the dialog opens, so it changes even if the user cancels.
				int intValue = ((Integer) view.getTag()).intValue();
				DailyReadingFragment2 planFragment = this.fragment;
				planFragment.planId = intValue;
				CharSequence text = ((Button) view).getText();
				AlertDialog.Builder builder = new AlertDialog.Builder(planFragment.activity);
				builder.setTitle("Subscribe?");
				// The message is the button text minus its Subscribe line, e.g. Subscribe, a
				// newline and One Year becomes One Year.
				builder.setMessage(text.toString().replace("Subscribe\n", ""));
				builder.setPositiveButton("Subscribe", new AccountabilityClickListener(planFragment, intValue, 0));
				builder.setNeutralButton("w/Accountability", new AccountabilityClickListener(planFragment, intValue, 1));
				builder.setNegativeButton("Cancel", new DialogClickListener(0));
				planFragment.dialog = builder.create();
				planFragment.dialog.show();
				return;
			}
			default : {
				DailyReadingFragment2 planFragment = this.fragment;
				FragmentManager fragmentManager = planFragment.activity.getSupportFragmentManager();
				FragmentTransaction manager = fragmentManager.beginTransaction();
				Fragment dailyReadingFragment = new DailyReadingFragment();
				Bundle bundle = new Bundle();
				bundle.putString("CHAPTERS", TextUtils.join(",", planFragment.chaptersRead));
				// Unlike mode 1, no tagged chapters are passed, only the read ones.
				bundle.putString("CHAPTERS_TAGGED", "");
				dailyReadingFragment.setArguments(bundle);
				manager.replace(R.id.blank_maincontent, dailyReadingFragment, "DAILY_READING_VIEW");
				manager.addToBackStack("DAILY_READING_VIEW");
				manager.commit();
				return;
			}
		}
	}
}
