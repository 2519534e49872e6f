/*
 * Runs the app's main screen: a two-page pager whose first page is either the home feed or a movie
 * list for the chosen category, and whose second page is the category list, plus a side drawer, a
 * search box and a filter dialog. Picking a category in CategoriesFragment sets current_category,
 * makes the adapter rebuild its pages, rebuilds the filter dialog and asks the new first page to
 * load. The options menu is rebuilt whenever the page, drawer or dialog state changes, and it
 * shows a filter item only for a non-home category on page 0. On launch it shows a one-time help
 * hint, or fetches a pop-up message on a background executor and shows it through a main-thread
 * Handler.
 */
package com.quavivan.playview.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.appbrain.AppBrain;
import com.viewpagerindicator.TitlePageIndicator;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Core;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.core.DateUtils;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.fragments.CategoriesFragment;
import com.quavivan.playview.fragments.MenuFragment;
import com.quavivan.playview.material.fragments.HomeFragment;
import com.quavivan.playview.material.fragments.MoviesListFragment;
import com.quavivan.playview.model.PopUpMessage;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OldMainActivity extends YpActivity {

    /**
     * Its getItemPosition returns POSITION_NONE, so each notifyDataSetChanged call makes the pager
     * drop its pages and ask getItem for new ones.
     */
    private mPageAdapter pagesAdapter;
    private ViewPager pager;
    /**
     * getItem overwrites this field and mMoviesListFragment each time it builds page 0, so they
     * point at the fragments the pager created most recently.
     */
    private HomeFragment mHomeFragment;
    private MoviesListFragment mMoviesListFragment;
    private CategoriesFragment mCategoriesFragment;
    /**
     * Title of the selected category. When it equals the home news title, page 0 is a HomeFragment
     * and the filter item is hidden; otherwise page 0 is a MoviesListFragment. It is also page 0's
     * indicator title.
     */
    private String current_category ="";
    /**
     * Set by the page listener; onCreateOptionsMenu adds the filter item only while this is 0.
     */
    private int currentPage = 0;

    private ActionBar mActionBar;
    ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    MenuFragment mMenuFragment;

    /**
     * Opens the left drawer if it is closed and closes it if it is open. It then syncs the toggle
     * icon and invalidates the options menu so onCreateOptionsMenu runs again.
     */
    public void toggle() {
        View drawer_view = findViewById(R.id.left_drawer);
        if (mDrawerLayout.isDrawerOpen(drawer_view)) {
            mDrawerLayout.closeDrawer(drawer_view);
        } else {
            mDrawerLayout.openDrawer(drawer_view);
        }
        mDrawerToggle.syncState();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so whatever it sets up is in place before the layout is
        // inflated.
        Core.checkLang(this, getBaseContext());

        setContentView(R.layout.activity_home);

        AppBrain.init(this);


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The two zeros fill the open and close accessibility-description resource slots; the open
        // and close callbacks do nothing extra.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                0, 0) {

            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }
        };

        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Starting on the home title means page 0 first shows a HomeFragment and no filter item is
        // offered until a category is picked.
        current_category = getString(R.string.home_view_news_title);

        mHomeFragment = new HomeFragment();

        mMoviesListFragment  = new MoviesListFragment();

        mCategoriesFragment = new CategoriesFragment();
        // After a restart the pager keeps the categories page that the fragment manager restored,
        // so the listener goes on that one.
        List<android.support.v4.app.Fragment> restored = getSupportFragmentManager().getFragments();
        for (int i = 0; restored != null && i < restored.size(); i++) {
            if (restored.get(i) instanceof CategoriesFragment) mCategoriesFragment = (CategoriesFragment) restored.get(i);
        }
        // The order matters. The category is stored first, because notifyDataSetChanged leads to
        // getItem, which reads it to choose page 0's type. Then the filter dialog is rebuilt with
        // its values reset. Then the fragment now held in the field is asked to load. For a
        // category "X" that is not the home title, this calls
        // mMoviesListFragment.requestMovies("X", 1).
        mCategoriesFragment.setOnNeedChangeMenuListener(new CategoriesFragment.OnNeedChangeMenuListener() {
            @Override
            public void requestChangeCategory(String category) {
                OldMainActivity.this.current_category = category;
                pagesAdapter.notifyDataSetChanged();
                createFiltersDialog();
                if (category.equals(getString(R.string.home_view_news_title))) {
                    mHomeFragment.requestMovies();
                } else {
                    mMoviesListFragment.requestMovies(category,1);
                }
                // Brings the user back from the categories page to the refreshed page 0.
                pager.setCurrentItem(0);

            }
        });

        pager=(ViewPager) findViewById(R.id.pager);

        pagesAdapter = new mPageAdapter(
                getSupportFragmentManager());
        pager.setAdapter(pagesAdapter);
        // With only two pages, a limit of 3 keeps both fragments alive while swiping.
        pager.setOffscreenPageLimit(3);

        final TitlePageIndicator mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
        mIndicator.setFooterColor(getResources().getColor(R.color.orange));
        mIndicator.setTextColor(getResources().getColor(R.color.black));
        mIndicator.setSelectedBold(true);
        mIndicator.setSelectedColor(getResources().getColor(R.color.black));

        pager.setCurrentItem(0);

        // Set on the indicator rather than on the pager, because TitlePageIndicator listens to the
        // pager it is bound to and passes page changes on to this listener.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {

                Utilities.log("OnPageSelected " + pager.getCurrentItem());

                currentPage = pager.getCurrentItem();
                // Rebuilds the menu so the filter item appears on page 0 and disappears on page 1.
                supportInvalidateOptionsMenu();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Launch hints form a chain: the first launch shows the menu help, a later launch shows
        // the swipe hint once, and launches after both flags are set fetch the pop-up message.
        // Each flag is written when its hint is shown, so each hint appears once.
        if (!Utilities.readSharedPreference(this,"zoom_help_showed",false))
        {
            showMenuHelp();
        }
        else if (!Utilities.readSharedPreference(getApplicationContext(), "swipe_help_showed", false))
        {
            Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, this, R.drawable.ic_action_swipe, getString(R.string.swipe_help), Toast.LENGTH_LONG).show();
            Utilities.writeSharedPreference(getApplicationContext(), "swipe_help_showed", true);
        }
        else
        {
            /*Requesting pop up message*/
            final Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        final PopUpMessage pop = (PopUpMessage) msg.obj;
                        Boolean show = true;
                        // Cadence 1 limits a message to once per day. The key is "pop_" plus the
                        // md5 of the title and today's YYYYMMDD string. The first read that day
                        // gets the default true and writes false, so later reads of the same title
                        // that day get false. Any other cadence the task forwards is shown every
                        // time.
                        if (pop.cadence==1)
                        {
                            String date = DateUtils.getYYYYMMDD(System.currentTimeMillis());
                            show = Utilities.readSharedPreference(OldMainActivity.this, "pop_" + Utilities.md5(pop.title+date),true);
                            Utilities.writeSharedPreference(OldMainActivity.this, "pop_" + Utilities.md5(pop.title+date), false);
                        }

                        if (show)
                        {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(OldMainActivity.this)
                                .theme(Theme.LIGHT)
                                .title(pop.title)
                                .content(pop.message)
                                .positiveText(pop.ok_button);

                            // Only a message with a URL gets a second button and a callback. A
                            // positive tap opens the URL through Router, in an outside browser
                            // when the browser field equals "external". Without a URL, the dialog
                            // has just the OK button.
                            if (!TextUtils.isEmpty(pop.url))
                            {
                                builder.negativeText(pop.cancel_button);
                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.cancel();
                                        Router.startNavigator(OldMainActivity.this, pop.url,
                                                pop.browser.equals("external"));
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.cancel();
                                    }
                                });
                            }

                            builder.build().show();
                        }
                    }catch (Exception ex){}
                }
            };

            // The network check and the Api call run on the executor, off the main thread. The
            // result is handed to mHandler, and only messages whose cadence is 0 or more are
            // posted.
            mExecutorService.addTask(new Runnable() {
                @Override
                public void run() {
                    if (Utilities.haveInternetConnection(getApplicationContext()))
                    {
                        try {
                            PopUpMessage pop = Api.getPopUpMessage(getApplicationContext(), getString(R.string.lang));
                            if (pop.cadence>=0)
                            {
                                Message msg = mHandler.obtainMessage();
                                msg.obj = pop;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {}
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        }

        // replace, not add, puts exactly one MenuFragment in the drawer container, swapping out
        // any fragment already there.
        mMenuFragment = new MenuFragment();


        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.left_drawer,mMenuFragment);
        t.commit();

        // Loads a banner ad into the adsView container from the layout.
        AdsManager.requestBanner(this,(ViewGroup) findViewById(R.id.adsView));
    }

    /**
     * Waits 1500 ms on the decor view and checks the flag again when the delay ends. If it is
     * still unset, it shows the menu hint, sets the flag and opens the drawer through toggle, so
     * the hint shows on only one launch.
     */
    private void showMenuHelp()
    {
       getWindow().getDecorView().postDelayed(new Runnable() {
           @Override
           public void run() {
               if (!Utilities.readSharedPreference(OldMainActivity.this, "zoom_help_showed", false))
               {
                   Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, OldMainActivity.this, R.drawable.ic_launcher, getString(R.string.menu_help), Toast.LENGTH_LONG).show();
                   Utilities.writeSharedPreference(OldMainActivity.this, "zoom_help_showed", true);
                   toggle();
               }
           }
       }, 1500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer. Only when the drawer is already closed does it show an
        // interstitial and finish the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
                toggle();

            }else{
                AppBrain.getAds().showInterstitial(this);
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * super.onDestroy runs first, then the shared Database instance is told to clean up on exit.
     */
    public void onDestroy()
    {
        super.onDestroy();
        Database db = Database.getInstance(getApplicationContext());
        db.cleanOnExit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home icon opens or closes the drawer; the filter item opens the dialog
        // built by createFiltersDialog.
        if (id == android.R.id.home) {
            toggle();
            return false;
        }
        if (id == R.id.action_filter) {
            onShowFilterDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * State of the filter dialog. The check boxes enable the spinners, and valYear, valLang and
     * valServer hold the values passed to the list fragment when OK is tapped.
     */
    private Spinner mSpYear,mSpLanguage,mSpServer;
    private CheckBox mRbByYear,mRbByLanguage,mRbByServer;
    private Dialog mFilterDialog;
    private String valYear,valLang,valServer,mValueSeleted;
    private String[] mLanguageValue,mServerValue;
    private int mListYear,mListLang,mListServer,mListSelected;
    private int mSelectedFilter,mLastSelected;

    /**
     * Inflates a new filter view and builds a new dialog every time the category changes,
     * resetting every chosen value to "". It creates the dialog without showing it;
     * onShowFilterDialog shows it later.
     */
    private void createFiltersDialog() {

        View v = View.inflate(OldMainActivity.this, R.layout.filters_dialog, null);

        mRbByYear      = (CheckBox) v.findViewById(R.id.radio_1);
        mRbByLanguage  = (CheckBox) v.findViewById(R.id.radio_2);
        mRbByServer    = (CheckBox) v.findViewById(R.id.radio_3);

        mSpYear        = (Spinner) v.findViewById(R.id.spinner_year);
        mSpLanguage    = (Spinner) v.findViewById(R.id.spinner_language);
        mSpServer      = (Spinner) v.findViewById(R.id.spinner_server);

        List<String> years = new ArrayList<String>();
        // Years run from 1950 up to the current year and are then reversed, so position 0 is the
        // current year and the last position is 1950.
        for (int i = 1950; i <= Calendar.getInstance().get(Calendar.YEAR); i++)
        {
            years.add(String.valueOf(i));
        }

        Collections.reverse(years);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_popup_window_row,years);

        mSpYear.setAdapter(adapter);

        // The spinner shows the display entries of the langguage array; the listeners read the
        // value at the same index from langguage_data. The same pairing holds for server and
        // server_data, so each pair must match in length and order.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.langguage, R.layout.list_popup_window_row);

        mSpLanguage.setAdapter(adapter2);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.server, R.layout.list_popup_window_row);

        mSpServer.setAdapter(adapter3);

        mValueSeleted = "";
        mSelectedFilter = 0;
        mListSelected = 0;
        valYear = "";
        valLang = "";
        valServer="";

        // Each spinner starts enabled only if its box starts checked in the new layout, and it
        // turns on or off with its box after that.
        mSpYear.setEnabled(mRbByYear.isChecked());
        mSpLanguage.setEnabled(mRbByLanguage.isChecked());
        mSpServer.setEnabled(mRbByServer.isChecked());

        // Checking a box resets its spinner to position 0 and stores that entry's value at once,
        // so a filter that is checked but never touched still sends a value. Unchecking leaves the
        // old value, but startFilterData also sends the checked flags.
        mRbByYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSpYear.setEnabled(isChecked);
                if (isChecked) {
                    mSpYear.setSelection(0);
                    mListYear = mSpYear.getSelectedItemPosition();
                    valYear = "" + mSpYear.getSelectedItem().toString();
                }
            }
        });

        mRbByLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSpLanguage.setEnabled(isChecked);
                if (isChecked) {
                    mSpLanguage.setSelection(0);
                    mListLang = mSpLanguage.getSelectedItemPosition();
                    // Languages are sent as values from langguage_data, not as the displayed text;
                    // position 0 gives the first entry.
                    mLanguageValue = getResources().getStringArray(R.array.langguage_data);
                    valLang = mLanguageValue[0];
                }
            }
        });

        mRbByServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSpServer.setEnabled(isChecked);
                if (isChecked) {
                    mSpServer.setSelection(0);
                    mListServer = mSpServer.getSelectedItemPosition();
                    mServerValue = getResources().getStringArray(R.array.server_data);
                    valServer = mServerValue[0];
                }
            }
        });


        // Any later spinner pick updates both the stored position and the value that will be sent.
        mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mListYear = position;
                valYear = "" + mSpYear.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mSpLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mLanguageValue = getResources().getStringArray(R.array.langguage_data);
                mListLang = position;
                // The selected position indexes the parallel value array directly.
                valLang = mLanguageValue[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mSpServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mServerValue = getResources().getStringArray(R.array.server_data);
                mListServer = position;
                valServer = mServerValue[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(OldMainActivity.this);

        dialog.setTitle(getResources().getString(R.string.tv_title))
                .setView(v)
                .setNegativeButton(getResources().getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.tv_ok), new DialogInterface.OnClickListener() {

                    // OK closes the dialog and then applies the current choices; Cancel just
                    // closes it and keeps the values for the next time it opens.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                        startFilterData();
                    }
                });

        mFilterDialog = dialog.create();
        // mFilterDialog is now non-null, so rebuilding the menu can add the filter item when the
        // other conditions hold.
        supportInvalidateOptionsMenu();

    }

    /**
     * Sends all three checked flags with their values to the list fragment currently held in
     * mMoviesListFragment.
     */
    public void startFilterData()
    {
        Utilities.log("FiltersEnabled Year " + valYear + " lang " + valLang + " server " + valServer);
        mMoviesListFragment.applyFilterAll(mRbByYear.isChecked(),mRbByLanguage.isChecked(),mRbByServer.isChecked(),valYear,valLang,valServer);
    }

    /**
     * Needs createFiltersDialog to have run. The filter item that calls this is added only once
     * mFilterDialog is non-null.
     */
    public void onShowFilterDialog() {
        mFilterDialog.show();
    }


    /**
     * Runs again after each supportInvalidateOptionsMenu. Search is always added first, so it sits
     * at index 0, which the submit handler relies on. The filter item is added only when the
     * category is not the home title, the dialog exists and page 0 is showing.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.action_find));

        MenuItem findItem = menu.add(getString(R.string.action_find));
        findItem.setActionView(searchView);
        findItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        Utilities.log("CatLog current_category " + current_category + " mFilterDialog " + mFilterDialog + " currentPage " + currentPage);

        if (!current_category.equals(getString(R.string.home_view_news_title)) &&
                mFilterDialog != null && currentPage == 0)
        {
            menu.add(Menu.NONE, R.id.action_filter, Menu.NONE, getString(R.string.tv_title));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than three characters are rejected
                if (query.length() >= 3)
                {
                    // When the query is long enough, the handler collapses the search view, clears
                    // its text and opens SearchActivity with the query in the "query" extra.
                    // Returning true in both branches means the handler has dealt with the submit
                    // itself.
                    menu.getItem(0).collapseActionView();
                    searchView.setQuery("", false);
                    Intent intent = new Intent(OldMainActivity.this.getApplicationContext(), SearchActivity.class);
                    intent.putExtra("query", query);
                    startActivity(intent);
                }
                else
                {
                    Dialogs.getCustomToast(R.layout.munix_layout_custom_toast, OldMainActivity.this, R.drawable.ic_action_find, getString(R.string.search_len_alert), Toast.LENGTH_LONG).show();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs the language check again each time the activity returns to the foreground, not just
        // when it is created.
        Core.checkLang(this, getBaseContext());
    }

    /**
     * Two fixed pages. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged throws
     * away the current fragments and the pager calls getItem again, which lets page 0 switch
     * between the home feed and a movie list.
     */
    class mPageAdapter extends FragmentStatePagerAdapter {


        public mPageAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is titled with the current category, so the indicator label changes along
            // with the page's content.
            String title = "";
            switch(position)
            {
                case 0:
                    title = OldMainActivity.this.current_category;
                    break;
                case 1:
                    title = getString(R.string.home_view_categories_title);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            switch( position ){

                // Builds a new fragment for page 0 and stores it in the matching field, so calls
                // the activity makes later reach the fragment the pager shows.
                case 0:
                    if (OldMainActivity.this.current_category.equals(getString(R.string.home_view_news_title)))
                    {
                        Utilities.log("PagerLog return HomeFragment");
                        mHomeFragment = new HomeFragment();
                        fragment = OldMainActivity.this.mHomeFragment;
                    }
                    else
                    {
                        Utilities.log("PagerLog return ListFragment");
                        mMoviesListFragment = new MoviesListFragment();
                        fragment = OldMainActivity.this.mMoviesListFragment;
                    }
                    break;

                case 1:
                        // The categories page always reuses the one instance created or restored
                        // in onCreate, which keeps the category listener attached.
                        fragment = OldMainActivity.this.mCategoriesFragment;
                    break;

                default:
                    fragment = new Fragment();
                    break;
            }

            return fragment;
        }
    }
}
