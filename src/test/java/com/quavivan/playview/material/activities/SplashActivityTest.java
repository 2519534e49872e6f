/*
 * Checks both ways out of the splash screen: with no saved user it stores the categories and goes
 * to login, and with a signed-in user it goes home.
 */
package com.quavivan.playview.material.activities;

import android.content.Intent;
import android.database.Cursor;

import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Database;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The start: the launcher opens SplashActivity, which loads the categories and picks the next screen. */
public class SplashActivityTest extends WithStubServer {

    private Intent next() throws Exception {
        // Runs the splash screen through setup and returns the intent of the activity it started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextActivity();
    }

    @Test
    public void withNoUserTheCategoriesAreStoredAndLoginComesNext() throws Exception {
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        Cursor categories = Database.getInstance(context).rawQuery("SELECT name FROM categories", null);
        // Four categories are stored before login is opened.
        assertEquals(4, categories.getCount());
        categories.close();
    }

    @Test
    public void aSignedInUserGoesHome() throws Exception {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }
}
