/*
 * Copies a preference's new on/off value onto the enabled state of two other preferences.
 */
package app.reader;

import android.preference.Preference;

/**
 * Enables the two preferences that depend on COPY_ORDER while it is on.
 */
public final class DependentPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final Preference first;
    public final Preference second;

    public DependentPreferenceListener(Preference first, Preference second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only a Boolean value is handled; anything else fails the cast.
        boolean on = (Boolean) newValue;
        this.first.setEnabled(on);
        this.second.setEnabled(on);
        // True lets the new value be stored.
        return true;
    }
}
