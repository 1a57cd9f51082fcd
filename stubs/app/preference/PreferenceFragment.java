/*
 * Stand-in for a PreferenceFragment backport (the framework android.preference.PreferenceFragment
 * on an androidx Fragment), which no registry serves. It creates the framework PreferenceManager,
 * inflates preference XML into its PreferenceScreen and binds that screen to the ListView with id
 * android.R.id.list in the fragment's view. PreferenceManager's constructor, inflateFromResource,
 * setPreferences, getPreferenceScreen and the dispatch methods are hidden API, reached by
 * reflection.
 */
package app.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PreferenceFragment extends Fragment {
    private static final String TAG = "PreferenceFragment";
    /** First request code the manager hands to preferences that start activities. */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private ListView list;
    private boolean havePrefs;
    private boolean initDone;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable bindPreferences = this::bindPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(requireActivity(), FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            // If reflection fails, this stub only logs and leaves the manager null, so every later
            // call here quietly does nothing; the framework PreferenceFragment builds its
            // PreferenceManager directly.
            Log.w(TAG, "Couldn't create PreferenceManager by reflection", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stub returns a bare ListView with no padding or empty view, where the framework
        // class inflates its own list layout.
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(android.R.id.list);
        if (havePrefs) {
            bindPreferences();
        }
        initDone = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        callManager("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(bindPreferences);
        list = null;
        initDone = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callManager("dispatchActivityDestroy", new Class<?>[0]);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        // With no manager this stub returns without effect, whereas the framework's
        // addPreferencesFromResource throws a RuntimeException asking to be called after
        // super.onCreate.
        PreferenceScreen screen = (PreferenceScreen) callManager("inflateFromResource",
                new Class<?>[]{Context.class, int.class, PreferenceScreen.class},
                requireActivity(), preferencesResId, getPreferenceScreen());
        if (Boolean.TRUE.equals(callManager("setPreferences", new Class<?>[]{PreferenceScreen.class}, screen)) && screen != null) {
            havePrefs = true;
            if (initDone) {
                handler.removeCallbacks(bindPreferences);
                handler.post(bindPreferences);
            }
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) callManager("getPreferenceScreen", new Class<?>[0]);
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && list != null) {
            screen.bind(list);
        }
    }

    /** Calls a hidden PreferenceManager method; a failure is logged and gives null. */
    private Object callManager(String name, Class<?>[] types, Object... args) {
        if (preferenceManager == null) {
            return null;
        }
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "Couldn't call PreferenceManager." + name + " by reflection", e);
            return null;
        }
    }
}
