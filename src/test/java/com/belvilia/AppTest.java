/*
 * Shared base for the Robolectric tests: each test gets a fresh TestServer before it runs, and
 * afterwards every activity opened through launch is paused, stopped and destroyed before the
 * server is stopped. Screens opened through launch or launchNext are tracked for that teardown,
 * and launchNext follows the intent an activity started, so a test can walk the app from screen to
 * screen. Network answers arrive on other threads, so tests block in waitFor, which drains the
 * main looper until a condition holds or ten seconds pass. session builds the JSON the app expects
 * from login, sign-up and initial calls, with one menu entry per MENU key.
 */
package com.belvilia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvilia.menu.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: a loopback server answering the app, and the steps a user takes through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Menu entries in the order the drawer lists them. */
    protected static final String[] MENU = {"home", "wallet", "task", "impression", "install", "reward_video",
            "international", "domestic", "my_team", "support", "faq", "notification", "share", "rate", "logout"};

    /**
     * Created anew before each test and stopped after it; tests queue answers on it per endpoint
     * and read back the forms the app posted.
     */
    protected TestServer server;
    /**
     * Controllers from launch, kept in launch order, so stopAll can tear down each screen a test
     * opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : started) {
            try {
                // Teardown can throw when the activity already finished and was destroyed, as
                // after a logout; swallowing it lets the remaining controllers and the server
                // still shut down.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second budget in wall-clock time, since answers come from real threads rather than
        // from Robolectric's looper clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks already posted to the main thread, so a condition met by
            // a delivered answer is seen on this same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is tested before the deadline, so a condition met on the last pass
            // still succeeds; fail throws and ends the loop.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                // A short sleep yields to the worker threads instead of spinning; an interrupt is
                // rethrown unchecked so the test fails rather than keeps waiting.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForRequest(String endpoint, int count) {
        // Counts all requests so far, so earlier posts to the same endpoint are included: a count
        // of 2 is met by the second post.
        waitFor(() -> server.count(endpoint) >= count);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Launches the activity that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launchNext(Activity from) throws ClassNotFoundException {
        // Robolectric removes the intent from the started queue, so a second call returns the
        // following start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class comes from the intent's component, and the same intent is passed on so the
        // next screen sees the extras the previous one put in it.
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The JSON of a login, sign-up or initial answer: user content, session fields and the menu. */
    protected static String session(String userStatus, String message) {
        StringBuilder menu = new StringBuilder();
        // Entries are joined with commas and none before the first, giving an array whose names
        // read Menu plus the key and whose menu field is the key; the 15 keys yield 15 objects.
        for (String key : MENU) {
            menu.append(menu.length() == 0 ? "" : ",").append("{\"name\":\"Menu ").append(key)
                    .append("\",\"menu\":\"").append(key).append("\",\"icon\":\"\",\"color\":\"#3F51B5\"}");
        }
        // userStatus and message are spliced in unescaped, so they must not hold quotes or
        // backslashes; user id 7, balance 120 and pin 4321 are the values tests later assert on
        // screen and in posted forms.
        return "{\"status\":\"success\",\"message\":\"" + message + "\",\"user_status\":\"" + userStatus + "\","
                + "\"content\":{\"id\":\"7\",\"name\":\"Asha\",\"referral_code\":\"REF7\",\"mobile_no\":\"9876543210\","
                + "\"email\":\"asha@example.com\",\"imei_no\":\"\",\"my_pin\":\"4321\"},"
                + "\"banner\":[\"b0\",\"b1\",\"b2\",\"b3\",\"b4\"],\"full\":[\"f0\",\"f1\"],\"native\":[\"n0\"],\"video\":[\"v0\"],"
                + "\"notification\":\"Hello\",\"click_status\":\"1\",\"balance\":\"120\",\"current_status\":\"active\","
                + "\"block_reason\":\"\",\"custom_ads_status\":\"0\",\"income_type\":\"Coin\",\"menu\":[" + menu + "]}";
    }

    /** Stores a logged-in user, as a login does. */
    protected static void storeLoggedInUser() throws Exception {
        Constant.setUserDetail(new org.json.JSONObject(session("active", "")), context());
        // Both the user detail and the login flag are written, matching what a successful login
        // leaves behind.
        Constant.setLoginDetail(context(), true);
    }

    /** A logged-in user starts the app: First posts initial and opens the main screen. */
    protected MainActivity openMain() throws Exception {
        storeLoggedInUser();
        // Answers chain; an empty successful wallpaper answer is queued alongside initial.
        server.answer("initial", session("active", "")).answer("wallpaper", "{\"status\":\"success\",\"content\":[]}");
        First first = launch(First.class, new Intent());
        // First finishes itself once the initial answer is handled, so finishing is the signal
        // that the next screen was started.
        waitFor(first::isFinishing);
        return launchNext(first);
    }

    /** The title and message of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Title and message are joined with a colon and space, the form tests compare against,
        // e.g. "You Are Blocked: Blocked by admin".
        return ((TextView) dialog.findViewById(R.id.txtTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.txtMessage)).getText();
    }

    protected static void waitForDialog(String text) {
        // Each check guards the next: with no dialog, a hidden one, or one lacking the message
        // view, dialogText would fail or throw instead of letting waitFor retry.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null && dialogText().contains(text));
    }
}
