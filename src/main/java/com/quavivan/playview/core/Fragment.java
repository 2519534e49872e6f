package com.quavivan.playview.core;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Base fragment of the app's screens: the host as an ActionBarActivity and view lookups in the
 * fragment's own view.
 */
public class Fragment extends android.support.v4.app.Fragment {

    public ActionBarActivity getSupportActivity() {
        return (ActionBarActivity) getActivity();
    }

    /**
     * Only valid once onCreateView has returned.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }
}
