/*
 * Drives LoginActivity under Robolectric. Each test builds a fresh activity, taps its buttons and
 * fills its fields through small helpers, then checks the result. The checks cover the started
 * activity, the toast, any dialog, field errors, the locally saved user and the server's JSON
 * data. Each condition passed to await idles the main looper itself, so callbacks posted back from
 * background work run between checks. Every read of server.data() holds the server's monitor.
 * Social sign-ins are prepared by handing an account to the SDK class's setNextAccount before the
 * button is tapped.
 */
package com.quavivan.playview.material.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonObject;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Utilities;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in and register from LoginActivity's own buttons, against the stand-in server and SDK stand-ins. */
public class LoginActivityTest extends WithStubServer {

    /**
     * Rebuilt before each test by openLogin; every helper reads its views from this instance.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        // setup() takes the activity through create, start, resume and visible, so its buttons are
        // laid out and clickable.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Idles the main looper after the click, so runnables the click posts run before the test's
     * next step.
     */
    private void tap(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no click or looper idle, so validation only happens on the next
     * tap.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Returns the error set on that field, or null when it has none.
     */
    private CharSequence error(int id) {
        return ((TextView) login.findViewById(id)).getError();
    }

    /** The screen the app goes to next, once its threads have answered and the session is registered. */
    private String next() throws Exception {
        // A one-element array lets the lambda hand the intent out, because a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept.
        // The looper is idled first so callbacks from the login thread can start the next screen.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
        });
        // Login must finish itself once it has started the next screen.
        assertTrue(login.isFinishing());
        // The session can be registered after navigation, so the server is polled for exactly one
        // stored session. A second registration would never satisfy this check.
        await(() -> {
            synchronized (server) {
                return server.data().has("sessions") && server.data().getAsJsonArray("sessions").size() == 1;
            }
        });
        // Only the class name is returned, so callers compare it with a class's getName().
        return next[0].getComponent().getClassName();
    }

    /**
     * Linear search of the server's users by exact email, returning null when none matches. It
     * assumes a users array exists and that every entry has an email field.
     */
    private JsonObject serverUser(String email) {
        synchronized (server) {
            for (int i = 0; i < server.data().getAsJsonArray("users").size(); i++) {
                JsonObject user = server.data().getAsJsonArray("users").get(i).getAsJsonObject();
                if (user.get("email").getAsString().equals(email)) {
                    return user;
                }
            }
        }
        return null;
    }

    @Test
    public void emailLoginSavesTheUserRegistersTheSessionAndGoesHome() throws Exception {
        // The first tap only reveals the email form; the second, after typing, submits it.
        tap(R.id.button_login_web);
        type(R.id.username, "ana@example.com");
        type(R.id.password, "ana12345");
        tap(R.id.button_login_web);

        assertEquals(HomeActivity.class.getName(), next());
        // The welcome toast is the welcome_user string, a space and the user's first name.
        assertEquals(context.getString(R.string.welcome_user) + " Ana", ShadowToast.getTextOfLatestToast());
        assertTrue(WebUser.isLogged(context));
        assertEquals("ana@example.com", WebUser.getUser(context).email);
        // show_ads is polled rather than read once, since it may be written after the next screen
        // starts.
        await(() -> Utilities.readSharedPreference(context, "show_ads", false));
    }

    @Test
    public void aSignedOutHomeOpensLoginFromItsLoginItemAndTheDrawerHeader() {
        // Built with no signed-in user, so both the login menu item and the drawer header must
        // start LoginActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.drawer_header).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() throws Exception {
        tap(R.id.button_login_web);
        type(R.id.username, "ana@example.com");
        type(R.id.password, "wrong");
        tap(R.id.button_login_web);

        // The dialog only appears once the server has answered, so the looper is idled inside the
        // poll.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the server's own message text unchanged.
        assertEquals("Email o contraseña incorrectos", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(WebUser.isLogged(context));
    }

    @Test
    public void theFormRefusesEmptyFieldsABadEmailAndPasswordsThatDiffer() {
        tap(R.id.button_login_web);
        // The first tap switches the button label to login_with_web, which shows the form is open.
        assertEquals(context.getString(R.string.login_with_web), ((TextView) login.findViewById(R.id.button_login_web)).getText().toString());
        tap(R.id.button_login_web);
        // An empty submit flags both username and password with complete_all_fields.
        assertEquals(context.getString(R.string.complete_all_fields), error(R.id.username));
        assertEquals(context.getString(R.string.complete_all_fields), error(R.id.password));

        // Register mode adds password2. The submits below show the order of checks: an empty
        // confirmation first, then the email format, then a mismatch, each reported on one field.
        tap(R.id.register_button_action);
        type(R.id.username, "nuevo");
        type(R.id.password, "clave123");
        tap(R.id.button_login_web);
        assertEquals(context.getString(R.string.complete_all_fields), error(R.id.password2));
        type(R.id.password2, "clave123");
        tap(R.id.button_login_web);
        assertEquals(context.getString(R.string.invalid_email), error(R.id.username));
        type(R.id.username, "nuevo@example.com");
        type(R.id.password2, "clave124");
        tap(R.id.button_login_web);
        assertEquals(context.getString(R.string.password_no_match), error(R.id.password2));

        // None of the invalid submits may navigate or create the user on the server.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(serverUser("nuevo@example.com"));
    }

    @Test
    public void registerCreatesTheUserOnTheServerAndGoesHome() throws Exception {
        tap(R.id.button_login_web);
        tap(R.id.register_button_action);
        // In register mode the same button carries the register label.
        assertEquals(context.getString(R.string.register), ((TextView) login.findViewById(R.id.button_login_web)).getText().toString());
        type(R.id.username, "nuevo@example.com");
        type(R.id.password, "clave123");
        type(R.id.password2, "clave123");
        tap(R.id.button_login_web);

        assertEquals(HomeActivity.class.getName(), next());
        // The server stores the md5 of the password rather than the typed text.
        assertEquals(Utilities.md5("clave123"), serverUser("nuevo@example.com").get("password").getAsString());
        assertEquals("nuevo@example.com", WebUser.getUser(context).email);
        assertTrue(WebUser.isLogged(context));
    }

    @Test
    public void facebookSignsUpTheAccountItWasGiven() throws Exception {
        // The profile given here is the one whose email and id the assertions below expect to
        // reach the server.
        LoginManager.setNextAccount(new JSONObject("{id: 'fb77', email: 'eva@example.com', name: 'Eva Ruiz', first_name: 'Eva',"
                + " last_name: 'Ruiz', link: 'http://social.example/eva', gender: 'female'}"));
        tap(R.id.button_login_facebook);

        assertEquals(HomeActivity.class.getName(), next());
        assertEquals(context.getString(R.string.welcome_user) + " Eva", ShadowToast.getTextOfLatestToast());
        // The profile's id is stored under the user's social.facebook field.
        assertEquals("fb77", serverUser("eva@example.com").getAsJsonObject("social").get("facebook").getAsString());
        assertEquals("eva@example.com", WebUser.getUser(context).email);
    }

    @Test
    public void twitterSignsUpWithTheDevicesEmail() throws Exception {
        // The server user is looked up by this device account's address, which is where the
        // Twitter sign-up is checked.
        shadowOf(AccountManager.get(context)).addAccount(new Account("tom@example.com", "com.google"));
        Twitter.setNextAccount(new User("tw88", "Tom", "http://microblog.example/tom", "http://media.example/img/tom.png", ""));
        tap(R.id.button_login_twitter);

        assertEquals(HomeActivity.class.getName(), next());
        assertEquals("tw88", serverUser("tom@example.com").getAsJsonObject("social").get("twitter").getAsString());
        assertEquals("Tom", WebUser.getUser(context).username);
    }

    @Test
    public void googlePlusSignsUpThePersonWithTheAccountsEmail() throws Exception {
        // The account name passed with the person is the email the server user is looked up by.
        Plus.setNextAccount("ana@example.com", new Person("g55", "Ana G", "Ana", "G", "http://plus.example/ana", 1, null, null));
        tap(R.id.button_login_google);

        assertEquals(HomeActivity.class.getName(), next());
        assertEquals("g55", serverUser("ana@example.com").getAsJsonObject("social").get("google").getAsString());
        assertEquals("1", WebUser.getUser(context).id);
    }

    @Test
    public void withoutAnAccountTheSocialButtonsStayOnTheScreen() {
        // With no account prepared, the Facebook and Twitter taps must end with no dialog; only
        // the Google tap raises one.
        tap(R.id.button_login_facebook);
        tap(R.id.button_login_twitter);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(R.id.button_login_google);
        // Play services missing: their error dialog
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No social tap may navigate or leave a user signed in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(WebUser.isLogged(context));
    }
}
