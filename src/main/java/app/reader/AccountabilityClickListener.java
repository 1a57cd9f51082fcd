package app.reader;

import android.content.DialogInterface;
import android.os.Bundle;

/** Plan subscription dialog callback.
 *
 */
public final class AccountabilityClickListener implements DialogInterface.OnClickListener {

	/** Implementation selector: 0 subscribes solo, anything else with accountability.
	 *
	 */
	public final int mode;

	/** Parent Daily Reading fragment.
	 *
	 */
	public final DailyReadingFragment2 fragment;

	/** Plan ID to subscribe.
	 *
	 */
    public final int planId;

	/** Plan subscription callback.
	 *
	 * @param dailyReadingFragment Parent Daily Reading fragment
	 * @param planId Plan ID to subscribe
	 * @param mode 0 for a solo subscription, anything else for accountability
	 */
	public AccountabilityClickListener(final DailyReadingFragment2 dailyReadingFragment, final int planId, final int mode) {
    	this.mode = mode;
		this.fragment = dailyReadingFragment;
		this.planId = planId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Both branches store the Accountability flag before starting the plan and log the same
		// event; only the flag value differs.
		switch (this.mode) {
			// Any mode other than 0 subscribes with accountability.
			default:
				this.fragment.prefs.putBoolean(
						"Accountability",
						true
				);
				this.fragment.startPlan(this.planId);

				final Bundle accountabilityAnalyticsBundle = new Bundle();
				accountabilityAnalyticsBundle.putString(
						"PLAN_ID",
						Integer.toString(this.planId)
				);
				// PLAN_ID is logged as text, e.g. plan 42 becomes "42".
				this.fragment.analytics.logEvent("DAILY_READING_SUBSCRIBE", accountabilityAnalyticsBundle);

				break;
			case 0:
				this.fragment.prefs.putBoolean(
						"Accountability",
						false
				);
				this.fragment.startPlan(this.planId);

				final Bundle getClickListenerForSolo = new Bundle();
				getClickListenerForSolo.putString(
						"PLAN_ID",
						Integer.toString(this.planId)
				);
				this.fragment.analytics.logEvent("DAILY_READING_SUBSCRIBE", getClickListenerForSolo);
		}
    }
}
