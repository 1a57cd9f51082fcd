/*
 * Shows the app settings screen and applies the changes when the screen is left. onCreate wires
 * listeners for the three toggles and the copy-order dependency. onCreateView sets the action bar
 * and registers a one-shot layout listener. onPause refreshes caches, reapplies screen settings
 * and reloads the Bible view, either fully or only its CSS. The darkThemeChanged, fontChanged and
 * needsRecreate flags decide what onPause does.
 */
package app.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;

import app.binding.AppCacheRefresher;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import app.util.BundleFactory;

public class SettingsFragment extends app.preference.PreferenceFragment {
    public boolean darkThemeChanged = false;
    public boolean fontChanged = false;
    public Context appContext;
    public BibleReaderActivity activity;
    public boolean needsRecreate = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = (BibleReaderActivity) getActivity();
        this.appContext = this.activity.getApplicationContext();
        addPreferencesFromResource(R.xml.app_settings);
        SwitchPreference item1 = (SwitchPreference) findPreference("DARK_THEME");
        SwitchPreference item2 = (SwitchPreference) findPreference("WLC_VOWELS");
        SwitchPreference item3 = (SwitchPreference) findPreference("WLC_CANTILLATIONS");
        SwitchPreference item4 = (SwitchPreference) findPreference("COPY_ORDER");
        Preference item5 = findPreference("CO_PARAGRAPH");
        Preference item6 = findPreference("CO_NUM_DELIMS");
        // The integer tells ToggleChangeListener which of the three toggles it serves.
        item1.setOnPreferenceChangeListener(new ToggleChangeListener(this, 0));
        item2.setOnPreferenceChangeListener(new ToggleChangeListener(this, 1));
        item3.setOnPreferenceChangeListener(new ToggleChangeListener(this, 2));

        // The two copy-order options start enabled only when COPY_ORDER is on. The listener
        // receives both of them to handle later changes.
        item5.setEnabled(item4.isChecked());
        item6.setEnabled(item4.isChecked());
        item4.setOnPreferenceChangeListener(new DependentPreferenceListener(item5, item6));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View viewAppSettings = layoutInflater.inflate(R.layout.app_settings, viewGroup, false);
        // blank_maincontent is looked up inside the container, so the container must be non-null
        // and hold that view.
        RelativeLayout relativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.blank_maincontent);
        this.activity.createActionBar(R.drawable.settings_300, R.drawable.ic_home, R.string.settingsSettings);
        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new OneShotLayoutListener(this, relativeLayout, 0));
        return viewAppSettings;
    }

    @Override
    public final void onPause() {
        // The caches are refreshed and the screen settings reapplied before the Bible view is
        // reloaded below.
        AppCacheRefresher appCacheRefresher = new AppCacheRefresher(activity, appContext);
        appCacheRefresher.refresh();
        activity.applyScreenSettings();

        BibleView bibleView = (BibleView) activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        // recreate is requested before the Bible view is handled; the reload below still runs on
        // the current instance.
        if (needsRecreate) {
            activity.recreate();
        }
        if (bibleView != null) {
            // A theme or font change needs a full reload. Other changes only reload preferences,
            // run the page's CSS reload script and update the title, and this step is skipped
            // while the web view is null.
            if (this.darkThemeChanged || this.fontChanged) {
                bibleView.reloadBible();
            } else {
                if (bibleView.webView != null) {
                    bibleView.loadPreferences();
                    bibleView.webView.loadUrl("javascript:BLB.Bible.reloadCSS()");
                    bibleView.updateTitle();
                }
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        FirebaseAnalytics firebaseAnalytics = activity.getAnalytics();
        // The same bundle is logged under a generic screen-view event and under a screen-specific
        // one.
        Bundle bundle = BundleFactory.of("screen_name", "APPSETTINGS_VIEW", "screen_class", "APPSETTINGS_VIEW");
        firebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
        firebaseAnalytics.logEvent("APPSETTINGS_VIEW", bundle);
    }
}
