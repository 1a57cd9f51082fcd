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
import util.BundleFactory;

/**
 * Builds the settings screen from R.xml.app_settings. G applies the changes when the fragment's
 * lifecycle calls it.
 */
public class SettingsFragment extends ba.c_2 {
    public boolean darkThemeChanged = false;
    public boolean fontChanged = false;
    public Context appContext;
    public BibleReaderActivity activity;
    public boolean needsRecreate = false;

    @Override
    public final void A(Bundle bundle) {
        super.A(bundle);
        this.activity = (BibleReaderActivity) j();
        this.appContext = this.activity.getApplicationContext();
        PreferenceManager preferenceManager = this.r0;
        // r0 is only set once super.A has run, so this check must follow that call.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen screen = null;
        // Both reflective calls only log on failure. The screen may stay null, and the follow-up
        // below is then skipped.
        try {
            Method declaredMethod = PreferenceManager.class.getDeclaredMethod("inflateFromResource", new Class[]{Context.class, Integer.TYPE, PreferenceScreen.class});
            declaredMethod.setAccessible(true);
            screen = (PreferenceScreen) declaredMethod.invoke(preferenceManager, new Object[]{j(), R.xml.app_settings, a0()});
        } catch (Exception e) {
            Log.w("a", "Couldn't call PreferenceManager.inflateFromResource by reflection", e);
        }
        boolean applied = false;
        try {
            Method declaredMethod2 = PreferenceManager.class.getDeclaredMethod("setPreferences", new Class[]{PreferenceScreen.class});
            declaredMethod2.setAccessible(true);
            applied = (Boolean) declaredMethod2.invoke(preferenceManager, new Object[]{screen});
        } catch (Exception e2) {
            Log.w("a", "Couldn't call PreferenceManager.setPreferences by reflection", e2);
            applied = false;
        }
        if (applied && screen != null) {
            t0 = true;
            if (u0) {
                Handler handler = this.v0;
                // The hasMessages check keeps at most one message 1 queued on v0.
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }
        // Each key must exist in app_settings with the type it is cast to.
        SwitchPreference item1 = (SwitchPreference) Z("DARK_THEME");
        SwitchPreference item2 = (SwitchPreference) Z("WLC_VOWELS");
        SwitchPreference item3 = (SwitchPreference) Z("WLC_CANTILLATIONS");
        SwitchPreference item4 = (SwitchPreference) Z("COPY_ORDER");
        Preference item5 = Z("CO_PARAGRAPH");
        Preference item6 = Z("CO_NUM_DELIMS");
        // The three switches share one listener class; the index selects which preference it
        // handles.
        item1.setOnPreferenceChangeListener(new ToggleChangeListener(this, 0));
        item2.setOnPreferenceChangeListener(new ToggleChangeListener(this, 1));
        item3.setOnPreferenceChangeListener(new ToggleChangeListener(this, 2));

        // Sets the initial enabled state from COPY_ORDER. Later toggles are handled by
        // DependentPreferenceListener.
        item5.setEnabled(item4.isChecked());
        item6.setEnabled(item4.isChecked());
        item4.setOnPreferenceChangeListener(new DependentPreferenceListener(item5, item6));
    }

    @Override
    public final View B(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View viewAppSettings = layoutInflater.inflate(R.layout.app_settings, viewGroup, false);
        // The container must contain blank_maincontent, which receives the layout listener.
        RelativeLayout relativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.blank_maincontent);
        this.activity.setToolbar(R.drawable.settings_300, R.drawable.ic_home, R.string.settingsSettings);
        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new OneShotLayoutListener(this, relativeLayout, 0));
        return viewAppSettings;
    }

    @Override
    public final void G() {
        AppCacheRefresher appCacheRefresher = new AppCacheRefresher(activity, appContext);
        appCacheRefresher.refresh();

        BibleView bibleView = (BibleView) activity.o().D("BIBLE_VIEW");
        // Calling recreate() does not end this method, so the Bible view below is still updated.
        if (needsRecreate) {
            activity.recreate();
        }
        if (bibleView != null) {
            // A theme or font change needs a full reload. Otherwise, re-reading preferences and
            // reloading the CSS is enough, and only when a WebView exists.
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
        Y = true;
    }

    @Override
    public final void H() {
        Y = true;
        FirebaseAnalytics firebaseAnalytics = activity.getFirebaseAnalytics();
        Bundle bundle = BundleFactory.create("screen_name", "APPSETTINGS_VIEW", "screen_class", "APPSETTINGS_VIEW");
        // The same bundle is logged under both the generic and the screen-specific event names.
        firebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
        firebaseAnalytics.logEvent("APPSETTINGS_VIEW", bundle);
    }
}
