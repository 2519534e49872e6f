/*
 * Callbacks for a drawer item chosen by position and for a header tap.
 */
package com.quavivan.playview.material.interfaces;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
    void onHeaderClick();
}
