/*
 * Drives the login and sign-up screens from a logged-out start: fields are filled directly,
 * buttons clicked, and outcomes read from toasts, dialogs, the next started activity and the form
 * the server received. Validation is checked one failing field at a time in the order the screens
 * test them, and no request is sent while a check fails or the network is down. Queued answers for
 * an endpoint are used in the order queued, so one test can walk through several outcomes by
 * clicking repeatedly.
 */
package com.belvilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belvilia.login.LoginActivity;
import com.belvilia.login.SignupActivity;
import com.belvilia.menu.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginSignupTest extends AppTest {

    private LoginActivity openLogin() throws Exception {
        // With no stored user, First routes to login instead of posting initial.
        Constant.removeUserDetail(context());
        return launchNext(launch(First.class, new Intent()));
    }

    private LoginActivity fillLogin() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.etMobile, "9876543210");
        type(login, R.id.etPassword, "secret");
        return login;
    }

    private SignupActivity fillSignup() throws Exception {
        LoginActivity login = openLogin();
        // The new-user link finishes login and starts sign-up, which is then launched from that
        // intent.
        login.findViewById(R.id.txtNewUser).performClick();
        assertTrue(login.isFinishing());
        SignupActivity s = launchNext(login);
        type(s, R.id.etUserName, "Ravi");
        type(s, R.id.etMobile, "9123456780");
        type(s, R.id.etPassword, "secret1");
        type(s, R.id.etConfirmPassword, "secret1");
        type(s, R.id.etReferral, "REF7");
        ((CheckBox) s.findViewById(R.id.chkTermsAndCondition)).setChecked(true);
        return s;
    }

    /**
     * Sets the text directly; the screen reads it on the next button click.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String next(Activity a) {
        // Consumes the next started intent, so each call returns a different start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginActiveStoresUserAndOpensMain() throws Exception {
        server.answer("login", session("active", "Welcome")).answer("wallpaper", "{\"status\":\"success\",\"content\":[]}");
        LoginActivity login = fillLogin();
        login.findViewById(R.id.txtLogin).performClick();
        // Login finishes once the answer is handled, so the posted form and stored state are read
        // only after this.
        waitFor(login::isFinishing);
        Map<String, String> form = server.form("login");
        assertEquals("9876543210", form.get("mobile_no"));
        assertEquals("secret", form.get("password"));
        assertEquals("1", form.get("version_code"));
        // Only the key's presence is checked, not its value.
        assertTrue(form.containsKey("imei_no"));
        assertTrue(Constant.getLoginDetail(context()));
        assertEquals("7", Constant.userId);
        MainActivity main = launchNext(login);
        // The drawer adapter is filled from the menu in the login answer, one row per MENU key.
        assertEquals(MENU.length, ((ListView) main.findViewById(R.id.drawerList)).getAdapter().getCount());
        assertEquals("Menu home", MainActivity.txtTitle.getText().toString());
    }

    @Test
    public void loginChecksInOrderAndNeedsNetwork() throws Exception {
        LoginActivity login = openLogin();
        // Each row holds mobile, password and the expected toast: empty mobile, a five-digit
        // mobile, then an empty password; each check is reached only once the earlier field
        // passes.
        String[][] steps = {{"", "", "Please Enter the Mobile Number"}, {"98765", "", "Please Enter the Valid Mobile Number"},
                {"9876543210", "", "Please Enter the Password"}};
        for (String[] step : steps) {
            type(login, R.id.etMobile, step[0]);
            type(login, R.id.etPassword, step[1]);
            login.findViewById(R.id.txtLogin).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // With every field now valid, only the network check is left to fail.
        type(login, R.id.etPassword, "secret");
        // With no active network the offline dialog appears before any request, shown by zero
        // login posts.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.txtLogin).performClick();
        assertEquals(Constant.internetErrorTitle + ": " + Constant.internetErrorMessage, dialogText());
        assertEquals(0, server.count("login"));
    }

    @Test
    public void loginAnswersShowTheirDialogs() throws Exception {
        // Four login answers, one per click: pending, fail, non-JSON, then block.
        server.answer("login", session("pending", "Wait for approval"))
                .answer("login", "{\"status\":\"fail\",\"message\":\"Wrong password\"}")
                .answer("login", "<html>busy</html>")
                .answer("login", session("block", "Blocked by admin"));
        LoginActivity login = fillLogin();
        login.findViewById(R.id.txtLogin).performClick();
        waitForDialog("You Are Pending: Wait for approval");
        // A pending user is not marked as logged in.
        assertFalse(Constant.getLoginDetail(context()));
        login.findViewById(R.id.txtLogin).performClick();
        waitForDialog("Error in Login: Wrong password");
        login.findViewById(R.id.txtLogin).performClick();
        waitForDialog(Constant.exceptionErrorTitle + ": " + Constant.exceptionErrorMessage);
        login.findViewById(R.id.txtLogin).performClick();
        waitForDialog("You Are Blocked: Blocked by admin");
        assertFalse(login.isFinishing());
        // A blocked answer keeps the screen open until the dialog's okay button is pressed, which
        // then finishes it without starting another screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay).performClick();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signupActiveOpensMain() throws Exception {
        server.answer("signup", session("active", "Welcome"));
        SignupActivity s = fillSignup();
        s.findViewById(R.id.txtRegistration).performClick();
        waitFor(s::isFinishing);
        Map<String, String> form = server.form("signup");
        // Typed fields map to posted keys: referral goes as referral_code and the user name as
        // username.
        assertEquals("REF7", form.get("referral_code"));
        assertEquals("Ravi", form.get("username"));
        assertEquals("secret1", form.get("password"));
        assertEquals("9123456780", form.get("mobile_no"));
        assertEquals("1", form.get("version_code"));
        assertTrue(form.containsKey("imei_no"));
        assertTrue(Constant.getLoginDetail(context()));
        assertEquals(MainActivity.class.getName(), next(s));
    }

    @Test
    public void signupChecksInOrderAndBackOpensLogin() throws Exception {
        SignupActivity s = fillSignup();
        ((CheckBox) s.findViewById(R.id.chkTermsAndCondition)).setChecked(false);
        for (int id : new int[]{R.id.etUserName, R.id.etMobile, R.id.etPassword, R.id.etConfirmPassword}) type(s, id, "");
        // ids, values and toasts run in parallel: step i types values[i] into ids[i] and expects
        // toasts[i]; step 0 types nothing, so its id is a placeholder.
        int[] ids = {0, R.id.etUserName, R.id.etMobile, R.id.etMobile, R.id.etPassword, R.id.etPassword,
                R.id.etConfirmPassword, R.id.etConfirmPassword};
        String[] values = {"", "Ravi", "912", "9123456780", "abc", "secret1", "secret2", "secret1"};
        String[] toasts = {"Please Enter the User Name", "Please Enter the Mobile Number",
                "Please Enter the Valid Mobile Number", "Please Enter the Password", "Password Should be minimum 6 Character",
                "Please Enter the Confirm Password", "Password Do Not Match",
                "Please Read the Terms and Condition and Accept the Term and Condition"};
        // Each step mends or breaks one field so the next click fails on the following check; e.g.
        // step 4 types "abc", three characters, and gets the six-character minimum message, and
        // the terms toast comes only once every text field passes.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) type(s, ids[i], values[i]);
            s.findViewById(R.id.txtRegistration).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, server.count("signup"));
        // Back from sign-up finishes it and returns to login.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(s));
    }

    @Test
    public void signupAnswersRouteByStatus() throws Exception {
        // Three sign-up answers, used in order: fail, block, then pending.
        server.answer("signup", "{\"status\":\"fail\",\"message\":\"Mobile already registered\"}")
                .answer("signup", session("block", "Blocked by admin"))
                .answer("signup", session("pending", "Wait for approval"));
        SignupActivity s = fillSignup();
        s.findViewById(R.id.txtRegistration).performClick();
        waitForDialog("Error in Registration: Mobile already registered");
        s.findViewById(R.id.txtRegistration).performClick();
        waitForDialog("You Are Blocked: Blocked by admin");
        assertFalse(s.isFinishing());
        // Forcing the login flag on shows that the pending answer clears it before sending the
        // user to login.
        Constant.setLoginDetail(context(), true);
        s.findViewById(R.id.txtRegistration).performClick();
        waitFor(s::isFinishing);
        assertFalse(Constant.getLoginDetail(context()));
        assertEquals(LoginActivity.class.getName(), next(s));
    }
}
