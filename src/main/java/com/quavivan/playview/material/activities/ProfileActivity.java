/*
 * Shows the profile screen: takes the go_section value from saved state or the intent, passes it
 * to a new ProfileFragment placed in the frame, and requests the ad banner.
 */
package com.quavivan.playview.material.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.fragments.ProfileFragment;
import com.quavivan.playview.material.interfaces.NavigationDrawerCallbacks;

public class ProfileActivity extends YpActivity implements NavigationDrawerCallbacks {

    public Toolbar mToolbar;
    private ProfileFragment mProfileFragment;
    private String goSection = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated screen opens the same section.
        outState.putString("go_section", goSection);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_movie_activity);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Tracking.trackView(this, "Perfil");

        // Saved state takes precedence over the intent on recreation.
        if (savedInstanceState != null) {
            goSection = savedInstanceState.getString("go_section");
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                goSection = b.getString("go_section");
            }
        }

        // Each creation replaces whatever fragment is in the frame with a new one built from
        // goSection.
        mProfileFragment = new ProfileFragment(goSection);

        getSupportFragmentManager().beginTransaction().replace(R.id.frame, mProfileFragment).commit();

        AdsManager.requestBanner(this, (ViewGroup) findViewById(R.id.adsView));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Required by NavigationDrawerCallbacks; this screen ignores drawer and header events.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    public void onHeaderClick() {

    }
}
