/*
 * Marks which kind of setting changed in SettingsFragment: mode 0 flips needsRecreate, 1 flips
 * darkThemeChanged, any other value flips fontChanged.
 */
package app.reader;

import android.preference.Preference;

public final class ToggleChangeListener implements Preference.OnPreferenceChangeListener {
	public final int mode;
	public final SettingsFragment fragment;

	public ToggleChangeListener(SettingsFragment settingsFragment, int i) {
		this.mode = i;
		this.fragment = settingsFragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object obj) {
		switch (this.mode) {
			case 0 :
				// Flags are flipped rather than set, so two changes restore the old flag;
				// returning true lets the preference store the new value.
				this.fragment.needsRecreate = !this.fragment.needsRecreate;
				return true;
			case 1 :
				this.fragment.darkThemeChanged = !this.fragment.darkThemeChanged;
				return true;
			default :
				this.fragment.fontChanged = !this.fragment.fontChanged;
				return true;
		}
	}
}
