/*
 * Runs the app's main screen, which has a toolbar, a side drawer menu and two containers. One
 * container holds the home fragment; the other holds a movie list for one category, swapped in
 * when a drawer entry or home category is picked. On creation it starts the ad SDKs, shows the
 * home fragment, fetches an optional pop-up message on a background executor and displays it
 * through a main-thread Handler, then checks for ad blockers and update dialogs. Each category
 * list calls back into onMoviesLoaded, which builds the filter dialog; while that dialog is
 * non-null the filter menu action is shown, and changing category clears it again.
 */
package com.quavivan.playview.material.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.apptracker.android.track.AppTracker;
import com.startapp.android.publish.StartAppSDK;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.core.DateUtils;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.CastManager;
import com.quavivan.playview.material.adapters.NavigationDrawerAdapter;
import com.quavivan.playview.material.entities.PushNotification;
import com.quavivan.playview.material.fragments.HomeFragment;
import com.quavivan.playview.material.fragments.MoviesListFragment;
import com.quavivan.playview.material.fragments.NavigationDrawerFragment;
import com.quavivan.playview.material.interfaces.HomeAdapterCallbacks;
import com.quavivan.playview.material.interfaces.MoviesStatusCallbacks;
import com.quavivan.playview.material.interfaces.NavigationDrawerCallbacks;
import com.quavivan.playview.model.ExitInterstitial;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.PopUpMessage;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.updatemanager.UpdateSystem;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;

import fr.nghs.android.abd.AdBlockersDetector;
import fr.nghs.android.abd.DialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 *
 * La clase Home responde a la activity principal de la aplicacion, la mayoria de las otras activities se abren desde ella
 *
 */
public class HomeActivity extends YpActivity implements NavigationDrawerCallbacks, HomeAdapterCallbacks, MoviesStatusCallbacks {

    /**
     * Created in onCreate and passed both to the action bar and to the drawer setup, so it must
     * exist before either call.
     */
    private Toolbar mToolbar;

    // Configuracion del intersticial de salida
    private ExitInterstitial exitInterstitial;

    // Navigationdrawerfragment se encarga del menu lateral
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Shown in container_home for the home category; it stays attached while category lists are
     * shown in the other container, because that container is only hidden.
     */
    private HomeFragment mHomeFragment;
    /**
     * Holds the list for the selected category and is replaced on each category change. It is also
     * the target of startFilterData and is removed when returning to the home category.
     */
    private MoviesListFragment mMoviesListFragment;

    // Categoria activa
    private String current_category = "";

    // flag para saber si la notificación ha sido ya procesada (gcm)
    private Boolean isNotificationHandled = false;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // StartApp is initialised with its app id before super.onCreate runs.
        StartAppSDK.init(this, AdsManager.getStartAppId(getApplicationContext()), true);
        super.onCreate(savedInstanceState);
        // Read from Api and used here only to decide whether a tracking session starts.
        // onBackPressed reads the config again to pick the exit ad.
        exitInterstitial = Api.getExitInterstitialConfig(getApplicationContext());
        // The tracking session starts only on a fresh launch, not when the activity is recreated
        // from saved state.
        if (exitInterstitial != null && savedInstanceState == null) {
            AppTracker.startSession(getApplicationContext(), AdsManager.getLeadboltKey(getApplicationContext()));
        }
        // Both ad modules are cached up front so that onBackPressed can check isAdReady for
        // "video" or "inapp" on exit.
        AppTracker.loadModuleToCache(getApplicationContext(), "video");
        AppTracker.loadModuleToCache(getApplicationContext(), "inapp");
        // The layout must be set before any findViewById below, or the toolbar, drawer and
        // containers are not found.
        setContentView(R.layout.activity_main_drawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The home category title is used both as the toolbar title and as the starting
        // current_category, so onBackPressed treats this state as the home screen.
        getSupportActionBar().setTitle(getString(R.string.home_view_news_title));
        current_category = getString(R.string.home_view_news_title);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Ties the drawer fragment to the DrawerLayout and the toolbar so the toolbar can open the
        // drawer. setUserData then fills in the drawer header.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        mNavigationDrawerFragment.setUserData();
        mHomeFragment = new HomeFragment(this);
        // The home fragment goes into container_home. Category lists use container_categories, so
        // switching between the two only toggles visibility.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_home, mHomeFragment).commit();
        // Starts the pop-up fetch on a background task; any dialog appears later through the
        // Handler built in requestPopUpMessage.
        requestPopUpMessage();
        CastManager.getInstance(this).setup(this);
        // si el usuario no es Youpass comprobamos si hay un ad blocker.
        if (!WebUser.isYoupass(this)) {
            checkAdBlocker();
        }
        YpActivity.syncSeries(this);
        // The mandatory-disable check runs before the ordinary update dialog.
        UpdateSystem.showMandatoryDisableUpdate(this);
        UpdateSystem.showUpdateDialog(this);

    }

    private void appTests() {
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    /**
     * Reads the "force_close_with_adblocker" preference, which defaults to true when unset. If the
     * detector finds an ad blocker, it shows the library's warning dialog with that flag and a
     * contact button.
     */
    public void checkAdBlocker()
    {
        //Pregunta si esta marcado el "force close".
        Boolean forceClose = Utilities.readSharedPreference(getApplicationContext(), "force_close_with_adblocker", true);
        //Controla si hay adblockers
        AdBlockersDetector abd = new AdBlockersDetector(this);
        if (abd.detectAdBlockers())
        {
            //Muestra la alerta de anuncios si detecto algún adblocker y notifica con el parametro "forceClose"
            new DialogBuilder(this, forceClose).setContactButton("https://social.example/examplemovies").show();
        }
    }

    /**
     * Solicitamos si hay nuevo contenido, llama por debajo al metodo de api getPopUpMessage
     */
    private void requestPopUpMessage()
    {
        // Created on the thread running onCreate, which is the main thread, so handleMessage runs
        // on the UI thread and may build dialogs while the fetch runs elsewhere.
        Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Any failure while reading or showing the message ends processing silently. This
                // includes the empty message sent when there is no connection, whose obj is null.
                try
                {
                    final PopUpMessage pop = (PopUpMessage) msg.obj;
                    Boolean showPopUp = true;
                    // si es el pop se muestra una vez al dia se hacen las comprobaciones de si ya se ha mostrado y se vuelven a leer las shared preferences
                    if (pop.cadence == 1)
                    {
                        String date = DateUtils.getYYYYMMDD(System.currentTimeMillis());
                        showPopUp = Utilities.readSharedPreference(HomeActivity.this, "pop_" + Utilities.md5(pop.title + date), true);
                        Utilities.writeSharedPreference(HomeActivity.this, "pop_" + Utilities.md5(pop.title + date), false);
                    }
                    if (showPopUp)
                    {
                        //Popup de tipo informativo
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(HomeActivity.this)
                                .theme(Theme.LIGHT).title(pop.title)
                                .content(pop.message).positiveText(pop.ok_button);

                        //si hay httplink del anuncio el popup es de tipo 2 botones Si y No
                        if (!TextUtils.isEmpty(pop.url))
                        {
                            builder.negativeText(pop.cancel_button);
                            builder.callback(new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog dialog)
                                {
                                    dialog.cancel();
                                    // Opens the url in an outside browser only when browser equals
                                    // "external"; any other value opens it in the app's own
                                    // navigator.
                                    Router.startNavigator(HomeActivity.this, pop.url, pop.browser.equals("external"));
                                }
                                @Override
                                public void onNegative(MaterialDialog dialog)
                                {
                                    dialog.cancel();
                                }
                            });
                        }
                        MaterialDialog dialog = builder.build();
                        dialog.show();
                        }
                } catch (Exception ex)
                {
                }
            }
        };
        mExecutorService.addTask(new Runnable() {
            @Override
            public void run() {
                // Without a connection no request is made; an empty message with what = 1 is
                // posted instead.
                if(Utilities.haveInternetConnection(getApplicationContext())){
                    try{
                        PopUpMessage pop = Api.getPopUpMessage(getApplicationContext(), getString(R.string.lang));
                        // A negative cadence means there is nothing to show, so no message reaches
                        // the Handler and no dialog appears.
                        if(pop.cadence>=0){
                            Message msg = mHandler.obtainMessage();
                            msg.obj = pop;
                            mHandler.sendMessage(msg);
                        }
                    }catch(Exception ex){
                    }
                }
                else
                    mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Método handleNotifications manda al manager de notificaciones si hay una accion a realizar de la notificación entrante
     * @param b extras de la notificación
     */
    private void handleNotifications(Bundle b)
    {
        Utilities.log("DBG Activity handle notification");
        // Push extras take priority. A bundle with "push_action" is passed to PushNotification
        // with its id and extra data, each falling back to an empty string. A bundle with only
        // "go_section" always opens the downloads section of the profile, whatever value it
        // carries.
        if (b!=null && b.getString("push_action")!=null)
        {
            String action = Utilities.getBundleString(b, "push_action", "");
            String action_id =  Utilities.getBundleString(b, "push_action_id", "");
            String extra_data =  Utilities.getBundleString(b, "push_extra_data", "");
            Utilities.warnlog("Request Activity action " + action + " action_id " + action_id + " extra_data " + extra_data);
            PushNotification.handleNotification(this, action, action_id, extra_data);
            isNotificationHandled = true;
        }
        else if (b!=null && b.getString("go_section")!=null)
        {
            Intent i = new Intent(this, ProfileActivity.class);
            i.putExtra("go_section","downloads");
            startActivity(i);
            isNotificationHandled = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Intents delivered to the running activity are handled every time. The
        // isNotificationHandled flag only guards the launch intent that onResume reads.
        handleNotifications(intent.getExtras());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the drawer header on every resume so that a login or logout made elsewhere is
        // reflected.
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.setUserData();
        // Favorites and follows are synced only for a logged-in user.
        if (WebUser.isLogged(this)) {
            Movie.updateFavoritesRemote(getApplicationContext(), getString(R.string.lang));
            Movie.updateFollowsRemote(getApplicationContext(), getString(R.string.lang));
        }
        if (!isNotificationHandled) {
            handleNotifications(getIntent().getExtras());
        }

        // actualiza los datos del usuario logeado
        new Thread() {
            @Override
            public void run() {
                WebUser user = WebUser.getUser(getApplicationContext());
                WebUser refreshedUser = Api.getUserById(getApplicationContext(), user.id,getString(R.string.lang));
                refreshedUser.downloads_number = String.valueOf(Movie.getDownloadsNumber(getApplicationContext()));
                refreshedUser.following_number = String.valueOf(Movie.getFollowingSeries(getApplicationContext()));
                if(!TextUtils.isEmpty(refreshedUser.email)){
                    Utilities.log("Profile email " + refreshedUser.email);
                    refreshedUser.saveUser(getApplicationContext());
                }
            }
        }.start();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        try {
            // Position 0 is the home entry. Any other position builds a new list fragment for that
            // entry's name and hides the home container. Position 0 removes the list and shows
            // home again, but only when home is currently hidden. Clearing mFilterDialog and
            // invalidating the menu hides the filter action until the new list calls
            // onMoviesLoaded.
            if (mNavigationDrawerFragment!=null && mNavigationDrawerFragment.getMenu()!=null && mNavigationDrawerFragment.getMenu().size()>0) {
                current_category = mNavigationDrawerFragment.getMenu().get(position).name;
                getSupportActionBar().setTitle(current_category);
                mFilterDialog = null;
                supportInvalidateOptionsMenu();
                if (position>0) {
                    mMoviesListFragment = new MoviesListFragment(this, current_category);
                    findViewById(R.id.container_home).setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_categories, mMoviesListFragment).commit();
                    findViewById(R.id.container_categories).setVisibility(View.VISIBLE);
                }
                else if (findViewById(R.id.container_home).getVisibility()!=View.VISIBLE){
                    getSupportFragmentManager().beginTransaction().remove(mMoviesListFragment).commit();
                    findViewById(R.id.container_home).setVisibility(View.VISIBLE);
                    findViewById(R.id.container_categories).setVisibility(View.GONE);
                }
            }
        }catch(Exception ex){
        }
    }

    @Override
    public void onHeaderClick()
    {
        // Si no el usuario logueado vamos al LoginActivity en cambio si lo esta vamos al perfil.
        if(!WebUser.isLogged(this))
            Router.startLoginActivity(this);
        else
            Router.startProfileActivity(this);
    }

    /**
     * El back regresa a la categoria principal
     */
    @Override
    public void onBackPressed()
    {
        // Back is handled in three steps. First it closes an open drawer. Next, from any non-home
        // category, it returns to home and marks drawer row 0 as selected. Only from home does it
        // show an exit ad and leave.
        if(mNavigationDrawerFragment.isDrawerOpen())
            mNavigationDrawerFragment.closeDrawer();
        else if(!current_category.equals(getString(R.string.home_view_news_title)))
        {
            onNavigationDrawerItemSelected(0);
            ((NavigationDrawerAdapter)mNavigationDrawerFragment.mDrawerList.getAdapter()).selectPosition(0);
        }
        else
        {
            // usuarios Youpass con los anuncios desactivados no ven el intersticial de salida
            if(WebUser.isYoupass(this) && !Utilities.readSharedPreference(this, "show_ads", true))
            ;
            else if(Api.getExitInterstitialConfig(getApplicationContext()).type.equals("startapp"))
            {
                if(startAppAd != null)
                    startAppAd.onBackPressed();
            }
            else if(AppTracker.isAdReady("video")){
                AppTracker.loadModule(getApplicationContext(), "video");
            }
            else if(AppTracker.isAdReady("inapp")){
                AppTracker.loadModule(getApplicationContext(), "inapp");
            }
            else if(startAppAd!=null)
                startAppAd.onBackPressed();
            try{
                // Database cleanup runs before super.onBackPressed finishes the activity, and any
                // error in it is ignored so the exit still happens.
                Database.getInstance(getApplicationContext()).cleanOnExit();
            }
            catch(Exception ex){}
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The home menu is built only while the drawer is closed.
        if (!mNavigationDrawerFragment.isDrawerOpen())
        {
            getMenuInflater().inflate(R.menu.menu_activity_home, menu);
            // The filter action is visible only after createFiltersDialog has built a dialog for
            // the current list.
            menu.findItem(R.id.action_filter).setVisible(mFilterDialog != null);
            MenuItem action_login = menu.findItem(R.id.action_login);
            // The same menu item works as login or logout; its icon and title follow the current
            // login state, and the menu is rebuilt on each invalidate.
            if(WebUser.isLogged(this))
            {
                action_login.setIcon(getResources().getDrawable(R.drawable.ic_action_logout));
                action_login.setTitle(getString(R.string.action_logout));
            }
            else
            {
                action_login.setIcon(getResources().getDrawable(R.drawable.ic_action_login));
                action_login.setTitle(getString(R.string.action_login));
            }
            try
            {
                SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
                searchView.setQueryHint(getString(R.string.action_find));
                searchView.setIconifiedByDefault(true);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting a query opens the search screen and collapses the search
                        // view, so the toolbar is back to normal on return. Returning true marks
                        // the submit as handled.
                        Router.startSearchActivity(HomeActivity.this, ""+query);
                        MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }catch (Exception ex) {}
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Passes the three checkbox states and the chosen year, language and server values to the
     * current list. Nothing happens before a category list exists.
     */
    public void startFilterData()
    {
        if (mMoviesListFragment!=null)
            mMoviesListFragment.applyFilterAll(mRbByYear.isChecked(), mRbByLanguage.isChecked(), mRbByServer.isChecked(), valYear, valLang, valServer);
    }

    private Dialog mFilterDialog;
    private CheckBox mRbByYear;
    private CheckBox mRbByLanguage;
    private CheckBox mRbByServer;
    private Spinner mSpYear;
    private Spinner mSpLanguage;
    private Spinner mSpServer;
    /**
     * These hold the selected spinner positions, while valYear, valLang and valServer hold the
     * values sent to the list.
     */
    private int mListYear;
    private int mListLang;
    private int mListServer;
    private String[] mLanguageValue;
    private String[] mServerValue;
    private String mValueSeleted;
    private int mSelectedFilter;
    private int mListSelected;
    private int mLastSelected;

    private String valYear;
    private String valLang;
    private String valServer;

    /**
     * Builds the filter dialog, but does not show it. It is rebuilt each time a category list
     * finishes loading, and any error, including running out of memory, leaves mFilterDialog
     * unchanged.
     */
    @SuppressWarnings("ConstantConditions")
    private void createFiltersDialog()
    {
        try
        {
            View v = View.inflate(this, R.layout.filters_dialog, null);
            mRbByYear = (CheckBox) v.findViewById(R.id.radio_1);
            mRbByLanguage = (CheckBox) v.findViewById(R.id.radio_2);
            mRbByServer = (CheckBox) v.findViewById(R.id.radio_3);
            mSpYear = (Spinner) v.findViewById(R.id.spinner_year);
            mSpLanguage = (Spinner) v.findViewById(R.id.spinner_language);
            mSpServer = (Spinner) v.findViewById(R.id.spinner_server);
            List<String> years = new ArrayList<String>();
            // Years run from 1950 to the current calendar year and are then reversed, so the
            // newest year comes first and position 0 is always the current year.
            for (int i = 1950; i <= Calendar.getInstance().get(Calendar.YEAR); i++)
            {
                years.add(String.valueOf(i));
            }
            Collections.reverse(years);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_popup_window_row, years);
            mSpYear.setAdapter(adapter);
            // The language and server spinners show labels from one resource array. The values
            // sent to the filter are taken from the parallel "_data" array at the same position,
            // so each pair of arrays must have the same order and length.
            mSpLanguage.setAdapter(ArrayAdapter.createFromResource(this, R.array.langguage,  R.layout.list_popup_window_row));
            mSpServer.setAdapter(ArrayAdapter.createFromResource(this, R.array.server,  R.layout.list_popup_window_row));
            // Values are reset on every rebuild, so a new category starts with no filter values
            // carried over.
            mValueSeleted = "";
            mSelectedFilter  = 0;
            mListSelected = 0;
            valYear = "";
            valLang = "";
            valServer = "";
            // At this point each spinner's enabled state matches its checkbox.
            mSpYear.setEnabled(mRbByYear.isChecked());
            mSpLanguage.setEnabled(mRbByLanguage.isChecked());
            mSpServer.setEnabled(mRbByServer.isChecked());
            mRbByYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    mSpYear.setEnabled(isChecked);
                    if (isChecked)
                    {
                        // Checking a box resets its spinner to the first entry and takes that
                        // entry's value at once. For the year, that is the current year.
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
                        mLanguageValue = getResources().getStringArray(R.array.langguage_data);
                        // The value is taken from the data array rather than from the shown label.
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
            mSpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    mListYear = position;
                    valYear = "" + mSpYear.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            mSpLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected position indexes the data array, so valLang is the data value,
                    // not the visible text.
                    mLanguageValue = getResources().getStringArray(R.array.langguage_data);
                    mListLang = position;
                    valLang= mLanguageValue[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            mSpServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mServerValue = getResources().getStringArray(R.array.server_data);
                    mListServer = position;
                    valServer= mServerValue[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            AlertDialog.Builder dialog;
            // On Lollipop and later the builder uses the platform Material light alert theme;
            // older versions use the default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.tv_title))
                    .setView(v)
                    .setNegativeButton(getResources().getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.tv_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The dialog is closed first, then the filter is applied to the
                            // current list with the values collected by the listeners above.
                            startFilterData();
                        }
                    });
            mFilterDialog = dialog.create();
            // Rebuilds the menu so the filter action appears now that a dialog exists.
            supportInvalidateOptionsMenu();
        }catch(Exception | OutOfMemoryError ex){
        }
    }

    public void onShowFilterDialog(){
        // Does nothing when no dialog exists, for example right after a category change and before
        // its list has loaded.
        if (mFilterDialog!=null)
            mFilterDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.action_filter:
                onShowFilterDialog();
                break;
            case R.id.action_facebook:
                // Social links open with true as the last argument to startNavigator, the same as
                // an "external" pop-up link.
                Router.startNavigator(this, "https://social.example/examplemovies", true);
                break;
            case R.id.action_twitter:
                Router.startNavigator(this, "https://microblog.example/examplemovies", true);
                break;
            case R.id.action_settings:
                Router.startSettingsActivity(this);
                break;
            case R.id.crossapp_advertising:
                Router.startCrossAppActivity(this);
                break;
            case R.id.action_login:{
                // Login state here comes from LoginActivity.isLogged. It picks between the login
                // screen and the logout flow.
                if(!LoginActivity.isLogged(this))
                    Router.startLoginActivity(this);
                else
                    Router.startLogoutActivity(this);
                break;
            }
            default:
                break;
        }
        // Every item, including handled ones, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMovieClick(Movie movie) {
        Router.startMovieActivity(this, movie, null);
    }

    /**
     * Does what onNavigationDrawerItemSelected does for a non-zero position, but takes the
     * category name from the home screen instead of the drawer. The drawer selection is not
     * changed here.
     */
    @Override
    public void onCategoryClick(String category_name) {
        current_category = category_name;
        getSupportActionBar().setTitle(category_name);
        mFilterDialog = null;
        supportInvalidateOptionsMenu();
        findViewById(R.id.container_home).setVisibility(View.GONE);
        mMoviesListFragment = new MoviesListFragment(this,category_name);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_categories, mMoviesListFragment).commit();
        findViewById(R.id.container_categories).setVisibility(View.VISIBLE);
    }

    /**
     * Called by the list once its movies are loaded. The filter dialog is built only at this
     * point, so its choices apply to the loaded list.
     */
    @Override
    public void onMoviesLoaded() {
        createFiltersDialog();
        supportInvalidateOptionsMenu();
    }
}
