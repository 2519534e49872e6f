/*
 * Runs the sign-in screen, which offers email login or registration plus Facebook, Twitter and
 * Google+ sign-in. Each route gathers credentials or a profile and calls Api.login or Api.signUp
 * on a new thread. That thread passes the outcome to a Handler as message code 1 for success or -1
 * for failure. On success the Handler saves the returned WebUser, starts registerSession and
 * leaves for HomeActivity through welcomeToast. All routes share the user field and the progress
 * dialog, and onActivityResult routes SDK results by request code. Google sign-in runs through
 * connect, then onConnectionFailed with its resolution loop, then onConnected.
 */
package com.quavivan.playview.material.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.quavivan.playview.R;
import com.quavivan.playview.YpApp;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.updatemanager.UpdateSystem;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements the Google client callbacks itself, so mGoogleApiClient reports connection success,
 * suspension and failure to the methods of this activity.
 */
public class LoginActivity extends YpActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Result of the latest Api.signUp or Api.login call. It is written on a worker thread before
     * that thread sends message 1, and read afterwards by the Handler that receives it.
     */
    WebUser user;
    TextView button_login_web;
    TextView button_login_facebook;
    TextView button_login_twitter;
    TextView button_login_google;

    View form;
    View register_button_action;
    View social_buttons;
    View button_cancel_web;
    EditText username;
    EditText password;
    EditText password2;

    /**
     * Shared non-cancelable progress dialog, shown before each remote sign-in and cancelled in
     * each result Handler. It stays null if building it throws, which is why every use checks for
     * null first.
     */
    MaterialDialog dialog = null;
    /**
     * Sent to Api.login. login() sets it to register when the confirm-password field is visible
     * and to login otherwise.
     */
    String mode = "login";

    /**
     * Receives Facebook login results; onActivityResult forwards RC_FB results here, and without
     * that the FacebookCallback registered in initSdks is never invoked.
     */
    CallbackManager callbackManager;
    LoginButton facebookLoginButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before any Facebook class is used, and logging out drops any
        // current Facebook session so each visit starts a fresh login; exceptions from the logout
        // are ignored.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        try{
            LoginManager.getInstance().logOut();
        }catch (Exception e){}

        setContentView(R.layout.layout_login);

        /* BINDING */
        button_login_web = (TextView) findViewById(R.id.button_login_web);
        button_login_facebook = (TextView) findViewById(R.id.button_login_facebook);
        button_login_twitter = (TextView) findViewById(R.id.button_login_twitter);
        button_login_google = (TextView) findViewById(R.id.button_login_google);
        form = findViewById(R.id.form);
        register_button_action = findViewById(R.id.register_button_action);
        social_buttons = findViewById(R.id.social_buttons);
        button_cancel_web = findViewById(R.id.button_cancel_web);
        username =  (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        password2 = (EditText) findViewById(R.id.password2);

        // Icons are attached in code, as left drawables on the social buttons and right drawables
        // on the text fields.
        button_login_facebook.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_facebook), null, null, null);
        button_login_twitter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_twitter), null, null, null);
        button_login_google.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_googleplus), null, null, null);
        username.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_usr_log_grey_24dp), null);
        password.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_llave_log_grey_24dp), null);
        password2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_llave_log_grey_24dp), null);


        // Must follow setContentView, because it looks up the SDK login buttons in the inflated
        // layout.
        initSdks();


        try{
            dialog = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title(getString(R.string.action_login))
                    .content(R.string.whait)
                    .progress(true, 0)
                    .cancelable(false).build();
        }catch(Exception e){

        }

    }

    @Override
    public void onResume(){
        super.onResume();
        UpdateSystem.showMandatoryDisableUpdate(this);

    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the progress dialog so it is not left showing over a destroyed activity.
        if(dialog != null)
            dialog.cancel();
    }


    /*
    INIT SDKS
     */

    private void initSdks(){


        /*
        INIT FACEBOOK SDK
         */
        callbackManager = CallbackManager.Factory.create();
        // The visible button_login_facebook does not log in by itself; login() forwards its tap to
        // this SDK button with performClick.
        facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_website"));
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                final AccessToken token = loginResult.getAccessToken();
                if(loginResult.getAccessToken() != null){
                    // If email was just declined, only that permission is requested again; the new
                    // result comes back to this same callback, so the check repeats on every
                    // attempt.
                    if(loginResult.getRecentlyDeniedPermissions().contains("email")){
                        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                                Arrays.asList("email"));
                    }else{

                        if(dialog != null)
                            dialog.show();
                        // Fetches the signed-in user's profile with the fields set in the
                        // parameters below; the JSON arrives in onCompleted.
                        GraphRequest request = GraphRequest.newMeRequest(
                                token,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            final JSONObject object,
                                            GraphResponse response) {

                                        // Created inside the callback, so it handles messages on
                                        // the looper of the thread running onCompleted. Code 1
                                        // means signUp returned, and -1 carries the exception
                                        // message in obj.
                                        final Handler mHandler = new Handler(){
                                            @Override
                                            public void handleMessage(Message msg){
                                                try {

                                                    if (dialog != null)
                                                        dialog.cancel();

                                                    // Success needs message code 1 and also a returned
                                                    // user with a non-empty id; any other outcome shows
                                                    // the Facebook alert.
                                                    if (msg.what == 1 && user != null && !TextUtils.isEmpty(user.id)) {
                                                        // The user is saved before registerSession and
                                                        // welcomeToast, and welcomeToast finishes this
                                                        // activity.
                                                        user.saveUser(getApplicationContext());
                                                        registerSession();
                                                        welcomeToast(user.first_name);
                                                    } else {
                                                        showFacebookError(msg.obj.toString());
                                                    }

                                                } catch (Exception e) {
                                                    showFacebookError(e.getMessage());
                                                   errorToast();
                                                }
                                            }
                                        };

                                        new Thread(){
                                            @Override
                                            public void run(){
                                                try{



                                                    // Each getString throws JSONException when the Graph
                                                    // response lacks that key, for example when email
                                                    // was not shared; that reaches the catch below as
                                                    // message -1. The avatar URL is built from the
                                                    // Facebook id, and the banner argument is empty.
                                                    user = Api.signUp(getApplicationContext(),
                                                            "facebook",
                                                            object.getString("id"),
                                                            object.getString("email"),
                                                            object.getString("name"),
                                                            object.getString("first_name"),
                                                            object.getString("last_name"),
                                                            object.getString("link"),
                                                            object.getString("gender"),
                                                            "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large",
                                                            "",
                                                            getString(R.string.lang));

                                                    mHandler.sendEmptyMessage(1);

                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                    Message msg = mHandler.obtainMessage();
                                                    msg.obj = e.getMessage();
                                                    msg.what = -1;
                                                    mHandler.sendMessage(msg);

                                                }
                                            }
                                        }.start();

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // The fields list must be set before executeAsync; it names every key read
                        // in onCompleted, plus website.
                        parameters.putString("fields", "id,name,link,email,gender,first_name,last_name,website");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                }

            }

            @Override
            public void onCancel() {
                Log.wtf("STATUS", "CANCEL");
                // A cancelled Facebook dialog logs out, so the next tap starts a fresh login.
                try{LoginManager.getInstance().logOut();}catch(Exception e){}
            }

            @Override
            public void onError(FacebookException e) {
                try{LoginManager.getInstance().logOut();}catch(Exception w){}
                e.printStackTrace();
                // Errors from the SDK itself also end in the Facebook alert, after the session is
                // cleared.
                showFacebookError(e.getMessage());
            }
        });

        /*
        INIT GOOGLE SDK
         */
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();


        /*
        INIT TWITTER SDK
         */
        twloginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
        // As with Facebook, the hidden SDK button performs the login and login() triggers it with
        // performClick; a successful session is then verified to obtain the profile.
        twloginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> result) {


                if(dialog != null)
                    dialog.show();
                TwitterApiClient twitterApiClient = Twitter.getApiClient();
                // Loads the full User model for the new session; the sign-up work starts only in
                // its success callback.
                twitterApiClient.getAccountService().verifyCredentials(true, false, new Callback<User>() {
                    @Override
                    public void success(final Result<User> userResult) {

                        final Handler mHandler = new Handler(){
                            @Override
                            public void handleMessage(Message msg){
                                try {

                                    if (dialog != null)
                                        dialog.cancel();

                                    // Same success rule as Facebook, but a failure here shows only
                                    // the generic error toast.
                                    if (msg.what == 1 && user != null && !TextUtils.isEmpty(user.id)) {
                                        user.saveUser(getApplicationContext());
                                        registerSession();
                                        welcomeToast(user.first_name);
                                    } else {
                                        errorToast();
                                    }
                                }catch(Exception e){
                                    errorToast();
                                }
                            }
                        };

                        new Thread(){
                          public void run(){
                              try {

                                  // The email comes from YpApp.getUserSystemEmail, not from the
                                  // Twitter result. First name, last name and gender are sent
                                  // empty, and the profile background image fills the banner
                                  // argument.
                                  user = Api.signUp(getApplicationContext(),
                                          "twitter",
                                          userResult.data.idStr,
                                          YpApp.getUserSystemEmail(getApplicationContext()),
                                          userResult.data.name,
                                          "",
                                          "",
                                          userResult.data.url,
                                          "",
                                          userResult.data.profileImageUrl,
                                          userResult.data.profileBackgroundImageUrl,
                                          getString(R.string.lang)
                                  );
                                  mHandler.sendEmptyMessage(1);

                              }catch(Exception e){
                                  e.printStackTrace();
                                  mHandler.sendEmptyMessage(-1);
                              }
                          }
                        }.start();
                    }

                    @Override
                    public void failure(TwitterException e) {
                    }
                });
            }
            @Override
            public void failure(TwitterException exception) {
            }
        });
    }


    private void showFacebookError(final String error){
        // Builds and shows the alert through runOnUiThread, so it can be called from worker
        // threads and callbacks alike.
        runOnUiThread(new Runnable(){
            public void run(){

                AlertDialog.Builder dialog;

                // On Lollipop and newer the light Material alert theme is applied; older versions
                // use the default dialog theme.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    dialog = new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                }else{
                    dialog = new AlertDialog.Builder(LoginActivity.this);
                }

                dialog.setTitle("Error: no pudimos obtener tu email y/o nombre");

                dialog.setMessage("No pudimos obtener tu email para loguearte, posiblemente la privacidad de tu cuenta de facebook no permita ver esa información o en el cuadro de dialogo para permitirnos leer tu información omitiste o cancelaste los permisos, intenta nuevamente.");

                dialog.show();

            }
        });
    }

    private void registerSession(){
        // Reports the new session on a background thread and stores the returned flag under the
        // show_ads preference. Nothing waits for it, so this activity may already be finishing
        // when it completes.
        new Thread(){
            public void run(){

                Boolean showAds = Api.setUserSession(getApplicationContext(), getString(R.string.app_name), getString(R.string.lang));
                Utilities.writeSharedPreference(getApplicationContext(), "show_ads", showAds);

            }
        }.start();
    }


    private void errorToast(){
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(), getString(R.string.login_error_message), Toast.LENGTH_LONG).show();
    }

    private void welcomeToast(String name){
        // Starts HomeActivity and finishes this screen before showing the toast. It then posts the
        // string login on the default EventBus for any subscribers.
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        finish();
        Toast.makeText(getApplicationContext(), getString(R.string.welcome_user) + " " +  name, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post("login");
    }


    /**********************************
     * GOOGLE+ METHODS
     *********************************/

    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request codes matched in onActivityResult. RC_SIGN_IN tags the Google resolution started in
     * resolveSignInError, and RC_TW and RC_FB select which SDK receives a result.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int RC_TW = 140;
    private static final int RC_FB = 64206;
    /**
     * True while a Google resolution activity is open; onConnectionFailed starts no new resolution
     * while it is set, and onActivityResult clears it.
     */
    private boolean mIntentInProgress;
    /**
     * Set when the user taps the Google button. A resolvable failure is resolved only while it is
     * true, and a non-OK resolution result clears it.
     */
    private boolean mSignInClicked;

    /**
     * Last resolvable Google failure, kept for resolveSignInError.
     */
    private ConnectionResult mConnectionResult;

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnects on stop so the Google client does not stay connected in the background; a
        // later Google tap calls connect again.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }




    @Override
    public void onConnected(Bundle arg0) {

        // Shows the progress dialog as soon as Google reports a connection, before any profile
        // data is read.
        try{
            if(dialog != null)
                dialog.show();
        }catch(Exception e){}

        // The returned people list is not read; its callback only serves as the point where
        // profile details are gathered on a worker thread.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {

            @Override
            public void onResult(People.LoadPeopleResult loadPeopleResult) {

                final Handler mHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg){

                        if(dialog != null)
                            dialog.cancel();

                        try {


                            if (msg.what == 1 && user != null && !TextUtils.isEmpty(user.id)) {
                                user.saveUser(getApplicationContext());
                                registerSession();
                                welcomeToast(user.first_name);
                            } else {
                                errorToast();
                            }

                        } catch (Exception e) {
                            errorToast();
                        }

                    }
                };

                new Thread(){
                    public void run(){
                        try{


                            String banner = "";
                            // Cover photo and image are optional on a profile, so banner and
                            // avatar stay empty strings when either is absent.
                            if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getCover() != null &&
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getCover().getCoverPhoto() != null)
                                banner = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getCover().getCoverPhoto().getUrl();

                            String avatar = "";
                            if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage() != null &&
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage().getUrl() != null)
                                avatar = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage().getUrl();

                            // Gender 0 is sent as male and any other value as female; null given
                            // or family names become empty strings.
                            user = Api.signUp(getApplicationContext(), "google",
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId(), // ID
                                    Plus.AccountApi.getAccountName(mGoogleApiClient), // Mail
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getDisplayName(), // Complete Name
                                    (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getName().getGivenName() != null) ? Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getName().getGivenName() : "",
                                    (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getName().getFamilyName() != null) ? Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getName().getFamilyName() : "",
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getUrl(), // Profile
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getGender() == 0 ? "male" : "female", // Gender
                                    avatar, // Avatar
                                    banner,
                                    getString(R.string.lang)
                            );
                           mHandler.sendEmptyMessage(1);

                        }catch(Exception e){
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                }.start();


            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("TAG", "onConnectionSuspended");
    }


    /**********************************
     * Twitter METHODS
     *********************************/


    private TwitterLoginButton twloginButton;


    /**********************************
     * CLASSIC METHODS
     *********************************/



    public void login(View v) {

        // The clicked view's tag selects the action: web, cancel and show_register drive the email
        // form, and any other tag starts a social login.
        String type = v.getTag().toString();

        if(type.equals("web") || type.equals("cancel") || type.equals("show_register")){
            if(type.equals("web")){
                // The first web tap only swaps the social buttons for the form; a later tap, with
                // the form showing, validates and submits.
                if(social_buttons.getVisibility() == View.VISIBLE){
                    Effect.disappear(social_buttons, 300);
                    Effect.appear(form, 300);
                    Effect.appear(button_cancel_web, 300);
                    button_login_web.setText(getString(R.string.login_with_web));
                }else{

                    Boolean error = false;

                    final String usernameStr = username.getText().toString();
                    final String passwordStr = password.getText().toString();
                    String passwordStr2 = password2.getText().toString();

                    // Empty username and password are checked independently, so both errors can
                    // show at once.
                    if (TextUtils.isEmpty(usernameStr)) {
                        username.setError(getString(R.string.complete_all_fields));
                        error = true;
                    }

                    if (TextUtils.isEmpty(passwordStr)) {
                        password.setError(getString(R.string.complete_all_fields));
                        error = true;
                    }

                    if(password2.getVisibility() == View.VISIBLE){
                        mode = "register";
                        if (TextUtils.isEmpty(passwordStr2)) {
                            password2.setError(getString(R.string.complete_all_fields));
                            error = true;
                        }else if(!Patterns.EMAIL_ADDRESS.matcher(usernameStr).matches()){
                            username.setError(getString(R.string.invalid_email));
                            error = true;
                        }else if(!passwordStr2.equals(passwordStr)){
                            password2.setError(getString(R.string.password_no_match));
                            error = true;
                        }
                    }else{
                        // In login mode the username is not checked against the email pattern.
                        mode = "login";
                    }

                    if(!error){

                        if(dialog != null)
                            dialog.show();

                        final Handler mHandler = new Handler(){
                            @Override
                            public void handleMessage(Message msg){

                                try{

                                    if(dialog != null)
                                        dialog.cancel();

                                    // For code 1 the server's message decides: an empty user.error
                                    // means success, and anything else is shown in an alert. Code
                                    // -1, or any exception here, shows the generic toast.
                                    if(msg.what == 1){

                                        if(TextUtils.isEmpty(user.error)) {
                                            user.saveUser(getApplicationContext());
                                            registerSession();
                                            welcomeToast(user.first_name);
                                        }else{
                                            Dialogs.genericOkAlert(LoginActivity.this, "Error",user.error, null, getString(R.string.ok), true);
                                        }

                                    }else{
                                        errorToast();
                                    }
                                }catch(Exception e){
                                    errorToast();
                                }
                            }
                        };


                        new Thread(){
                            public void run(){
                                try{
                                    // The same call serves both login and registration; mode tells
                                    // them apart.
                                    user = Api.login(getApplicationContext(), usernameStr, passwordStr, mode, getString(R.string.lang));
                                    mHandler.sendEmptyMessage(1);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(-1);
                                }
                            }
                        }.start();


                    }
                }
            }else if(type.equals("show_register")){

                // Reveals the confirm field and relabels the button, so the next web tap submits
                // in register mode.
                Effect.appear(password2, 300);
                button_login_web.setText(getString(R.string.register));
            }

            if(type.equals("cancel")){
                // Restores the social buttons and hides the form and confirm field, so the next
                // submission is a login again.
                Effect.appear(social_buttons, 300);
                Effect.disappear(form, 300);
                Effect.disappear(password2, 300);
                Effect.disappear(button_cancel_web, 300);
                button_login_web.setText("Email");
            }
        }else{
            // Each social tag triggers its SDK. Google connects only when not already connecting,
            // and mSignInClicked is set first so that a resolvable failure gets resolved.
            Toast.makeText(this, getString(R.string.whait), Toast.LENGTH_SHORT).show();
            if (type.equals("facebook"))
                facebookLoginButton.performClick();
            if (type.equals("google") && !mGoogleApiClient.isConnecting()) {
                mSignInClicked = true;
                mGoogleApiClient.connect();
            }
            if (type.equals("twitter"))
                twloginButton.performClick();
        }


    }

    public static Boolean isLogged(Context mContext){
        // Delegates to WebUser.isLogged, so callers can check for a saved user without creating
        // this activity.
        return WebUser.isLogged(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Routes each result to the flow that started it; any other request code is ignored.
        switch (requestCode) {
            case RC_TW:
                twloginButton.onActivityResult(requestCode, responseCode, intent);
                break;
            case RC_FB:
                callbackManager.onActivityResult(requestCode, responseCode, intent);
                break;
            case RC_SIGN_IN:
                // A cancelled or failed resolution clears mSignInClicked, so a failure of the
                // reconnect below will not open another resolution.
                if (responseCode != RESULT_OK) {
                    mSignInClicked = false;
                }

                // The resolution activity has returned, so a later failure may start a new one.
                mIntentInProgress = false;

                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no resolution, the Play Services error dialog is shown. With one, the result is
        // stored and resolved only when the user has tapped Google and no resolution is already
        // open.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
        } else if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
                return;
            }
        }

    }

    /**
     * Method to resolve any signin errors
     * */
    private void resolveSignInError() {
        // Marks a resolution as in progress before launching it. If the intent cannot be sent, the
        // flag is cleared and connect is retried, and a further failure comes back through
        // onConnectionFailed.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);

            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

}
