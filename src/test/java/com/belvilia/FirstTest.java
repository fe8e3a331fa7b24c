/*
 * Tests the start-up screen First: with no stored user it opens login without contacting the
 * server, and with a stored user it posts initial and moves to the main screen on a successful
 * answer. A fail answer or an unparsable body leaves First open with a dialog.
 */
package com.belvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvilia.login.LoginActivity;
import com.belvilia.menu.MainActivity;

import org.junit.Test;

import java.util.Map;

public class FirstTest extends AppTest {

    @Test
    public void loggedOutStartOpensLogin() {
        Constant.removeUserDetail(context());
        First first = launch(First.class, new Intent());
        assertTrue(first.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Zero posts to initial shows the logged-out route is chosen from stored state alone.
        assertEquals(0, server.count("initial"));
    }

    @Test
    public void loggedInStartPostsInitialAndOpensMain() throws Exception {
        // The menu list is static and can keep entries from earlier tests, so it is cleared to
        // show the initial answer refills it with exactly the 15 entries.
        Constant.menuItems.menu.clear();
        MainActivity main = openMain();
        Map<String, String> form = server.form("initial");
        assertEquals("7", form.get("user_id"));
        assertEquals("1", form.get("version_code"));
        assertEquals(MENU.length, Constant.menuItems.menu.size());
        assertEquals("120", Constant.balance);
        // The title comes from the first menu entry, home.
        assertEquals("Menu home", MainActivity.txtTitle.getText().toString());
    }

    @Test
    public void initialFailShowsMessage() throws Exception {
        storeLoggedInUser();
        server.answer("initial", "{\"status\":\"fail\",\"message\":\"Please update the app\"}");
        First first = launch(First.class, new Intent());
        waitForDialog("Please update the app");
        // First stays open so the message remains readable.
        assertFalse(first.isFinishing());
    }

    @Test
    public void initialBadAnswerShowsExceptionDialog() throws Exception {
        storeLoggedInUser();
        // A non-JSON body takes the parse-failure path rather than a server-reported fail.
        server.answer("initial", "<html>busy</html>");
        launch(First.class, new Intent());
        waitForDialog(Constant.exceptionErrorMessage);
    }
}
