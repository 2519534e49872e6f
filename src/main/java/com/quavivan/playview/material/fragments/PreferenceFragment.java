package com.quavivan.playview.material.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavivan.playview.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Support-library fragment that shows an android.preference screen, as the framework
 * PreferenceFragment does. Values are saved to the default shared preferences, the store that
 * Utilities reads. The framework keeps the PreferenceManager calls that its own fragment uses out
 * of the public API, so they are reached by reflection.
 */
public class PreferenceFragment extends Fragment {

    // Request codes handed to preferences that start activities
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            mPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_preference_list, container, false);
        mList = (ListView) v.findViewById(android.R.id.list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialogs that the preferences still show
        invoke("dispatchActivityDestroy", new Class[0]);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource",
                new Class[]{android.content.Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, getPreferenceScreen());
        setPreferenceScreen(screen);
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        if ((Boolean) invoke("setPreferences", new Class[]{PreferenceScreen.class}, screen) && screen != null) {
            bindPreferences();
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class[0]);
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceManager.findPreference(key);
    }

    /**
     * Shows the screen in the list once both exist.
     */
    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && mList != null) {
            screen.bind(mList);
        }
    }

    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(mPreferenceManager, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
