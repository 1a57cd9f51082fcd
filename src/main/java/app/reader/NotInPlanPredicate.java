/*
 * Keeps items absent from the fragment's chaptersRead, reading that live collection on each test;
 * a non-String item throws ClassCastException.
 */
package app.reader;

import java.util.function.Predicate;

public final class NotInPlanPredicate implements Predicate {
	public final DailyReadingFragment2 fragment;

	public NotInPlanPredicate(DailyReadingFragment2 dailyReadingFragment2) {
		this.fragment = dailyReadingFragment2;
	}

	@Override
	public final boolean test(Object obj) {
		return !this.fragment.chaptersRead.contains((String) obj);
	}
}
