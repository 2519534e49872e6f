/*
 * Supplies one featured-movie page per movie of a single home item, so an item with five movies
 * gives five pages, and a null item gives none.
 */
package com.quavivan.playview.material.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.material.fragments.HomeSliderFeaturedFragment;
import com.quavivan.playview.material.interfaces.HomeAdapterCallbacks;
import com.quavivan.playview.model.Home;

public class HomeSlidePagerAdapter extends FragmentStatePagerAdapter {

    private Home.HomeItem mHomeItem;
    private HomeAdapterCallbacks mHomeAdapterCallbacks;


    public HomeSlidePagerAdapter(FragmentManager fm, Home.HomeItem item) {
        super(fm);

        this.mHomeItem = item;
    }

    /**
     * This must be called before pages are built, because each new page takes whatever callbacks
     * are held at that moment; HomeFragmentAdapter calls it right after construction.
     */
    public void setHomeAdapterCallbacks(HomeAdapterCallbacks homeAdapterCallbacks) {

        this.mHomeAdapterCallbacks = homeAdapterCallbacks;
    }

    @Override
    public Fragment getItem(int position) {

        return new HomeSliderFeaturedFragment(mHomeItem.movies.get(position), mHomeAdapterCallbacks);
    }

    @Override
    public int getCount() {
        return mHomeItem == null ? 0 : mHomeItem.movies.size();
    }

}
