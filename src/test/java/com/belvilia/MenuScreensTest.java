/*
 * Drives the main screen's drawer against the loopback server. Each test queues JSON answers,
 * picks a menu entry, waits for the fragment or activity it opens, and compares the flattened
 * texts of its list rows with what the answers held. It then checks the form each screen posted.
 * The helpers share the main field: pick opens the main activity only when a test has not already
 * set it, so several picks in one test reuse one activity. The last test covers a fail status, a
 * non-JSON answer and an empty support message.
 */
package com.belvilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvilia.faq.FAQFragment;
import com.belvilia.menu.MainActivity;
import com.belvilia.network.NetworkFragment;
import com.belvilia.notification.NotificationFragment;
import com.belvilia.support.SupportActivity;
import com.belvilia.wallpaper.WallpaperFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class MenuScreensTest extends AppTest {

    /**
     * Set directly by a test or lazily by pick, then reused by body and by later picks in the same
     * test.
     */
    private MainActivity main;

    /**
     * Wraps comma-separated item objects in a success envelope; list("{a},{b}") gives
     * {"status":"success","content":[{a},{b}]}, and list("") gives an empty content array.
     */
    private static String list(String items) {
        return "{\"status\":\"success\",\"content\":[" + items + "]}";
    }

    private Fragment body() {
        // The fragment now in container_body; right after a drawer click this can still be the
        // previous fragment or one without a view, which is why pick waits.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Picks the menu key in the drawer; returns the view of the fragment it shows, if the type is given. */
    private View pick(String key, Class<?> type) throws Exception {
        if (main == null) main = openMain();
        // The drawer position is the key's index in MENU, so the test relies on the drawer rows
        // following MENU's order.
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(Arrays.asList(MENU).indexOf(key));
        // Entries that start an activity instead of swapping the fragment pass null; the caller
        // then inspects the started intent.
        if (type == null) return null;
        // The swap and the view's creation may not be done when the click returns, so this waits
        // for both before reading the view.
        waitFor(() -> type.isInstance(body()) && body().getView() != null);
        return body().getView();
    }

    /**
     * Flattens a view tree depth-first into each TextView's text followed by "|"; views without
     * text add nothing, so a row holding a title "Sunset" and an image gives "Sunset|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The texts of every row of the ListView listView inside root, once rows are there. */
    private static String rows(View root, int count) {
        ListView list = root.findViewById(R.id.listView);
        // Waits for exactly count rows, so a caller expecting 2 after a reload keeps waiting while
        // the old one-row list is still shown.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        StringBuilder s = new StringBuilder();
        // Each row is built fresh with no recycled view, so the text comes from the adapter's own
        // binding.
        for (int i = 0; i < count; i++) s.append(texts(list.getAdapter().getView(i, null, list)));
        return s.toString();
    }

    @Test
    public void homeShowsWallpapers() throws Exception {
        // Image URLs point at the loopback server, so the image loader's fetch can be observed
        // there.
        server.answer("wallpaper", list("{\"title\":\"Sunset\",\"image\":\"" + First.API_PATH + "img/sunset.png\"},"
                + "{\"title\":\"Forest\",\"image\":\"" + First.API_PATH + "img/forest.png\"}"));
        // Home is the first fragment shown, so opening the main activity alone triggers the
        // wallpaper request.
        main = openMain();
        assertTrue(body() instanceof WallpaperFragment);
        assertEquals("Sunset|Forest|", rows(body().getView(), 2));
        assertEquals("7", server.form("wallpaper").get("user_id"));
        waitForRequest("img/sunset.png", 1);
    }

    @Test
    public void myTeamShowsMembers() throws Exception {
        server.answer("network", list("{\"name\":\"Ravi\",\"mobile_no\":\"9123456780\",\"status\":\"active\"}"));
        // A member row shows the name, then mobile and status joined by two spaces with the status
        // in brackets.
        assertEquals("Ravi|9123456780  (active)|", rows(pick("my_team", NetworkFragment.class), 1));
        assertEquals("7", server.form("network").get("user_id"));
        // The toolbar title is expected to read "Menu " followed by the menu key.
        assertEquals("Menu my_team", MainActivity.txtTitle.getText().toString());
    }

    @Test
    public void notificationsShowTitleMessageAndDate() throws Exception {
        server.answer("notification", list("{\"title\":\"Bonus\",\"message\":\"Double coins\",\"date\":\"2024-05-01\"}"));
        // Message and date share one TextView, separated by a newline.
        assertEquals("Bonus|Double coins\n2024-05-01|", rows(pick("notification", NotificationFragment.class), 1));
        assertEquals("7", server.form("notification").get("user_id"));
    }

    @Test
    public void faqShowsEachTitleWithItsAnswer() throws Exception {
        server.answer("faq", list("{\"title\":\"How to earn?\",\"answer\":\"Do tasks\",\"type\":\"1\"},"
                + "{\"title\":\"Withdraw?\",\"answer\":\"From the wallet\",\"type\":\"1\"}"));
        // Items come out in server order, each title followed by its answer.
        assertEquals("How to earn?|Do tasks|Withdraw?|From the wallet|", rows(pick("faq", FAQFragment.class), 2));
        assertEquals("7", server.form("faq").get("user_id"));
    }

    @Test
    public void supportSendsRequestAndReloadsHistory() throws Exception {
        // support_history is queued twice: the first answer serves the initial load, the second
        // serves the reload after sending and then keeps answering.
        server.answer("getSupportTitle", list("{\"title\":\"Payment\"},{\"title\":\"Other\"}"))
                .answer("support_history", list("{\"title\":\"Other\",\"message\":\"Hi\",\"reply\":\"Hello\",\"status\":\"closed\"}"))
                .answer("support_history", list("{\"title\":\"Other\",\"message\":\"Hi\",\"reply\":\"Hello\",\"status\":\"closed\"},"
                        + "{\"title\":\"Payment\",\"message\":\"Where is my money\",\"reply\":\"\",\"status\":\"pending\"}"))
                .answer("support_request", "{\"status\":\"success\",\"message\":\"Request sent\"}");
        // Support opens an activity, so nothing is waited for here and the started intent is
        // checked instead.
        pick("support", null);
        assertEquals("Menu support", shadowOf(main).peekNextStartedActivity().getStringExtra("name"));
        SupportActivity support = launchNext(main);
        View root = support.findViewById(android.R.id.content);
        // A history row shows title and status, then message and reply on one line joined with
        // "Reply: ".
        assertEquals("Other  (closed)|Hi\nReply: Hello|", rows(root, 1));
        Spinner spinner = support.findViewById(R.id.spinnerTitle);
        assertEquals(2, spinner.getAdapter().getCount());
        // The spinner keeps the order of the getSupportTitle answer, so its default first item is
        // "Payment".
        assertEquals("Payment", spinner.getAdapter().getItem(0));
        assertEquals("Other", spinner.getAdapter().getItem(1));
        ((EditText) support.findViewById(R.id.etMessage)).setText("Where is my money");
        // Send posts the spinner's selected title with the typed message.
        support.findViewById(R.id.btnSend).performClick();
        // The second row has an empty reply and no "Reply:" part; endsWith ignores the first row,
        // already checked above.
        assertTrue(rows(root, 2).endsWith("Payment  (pending)|Where is my money|"));
        Map<String, String> form = server.form("support_request");
        assertEquals("7", form.get("user_id"));
        assertEquals("Payment", form.get("title"));
        assertEquals("Where is my money", form.get("message"));
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failBadAnswerAndEmptyMessageAreRefused() throws Exception {
        // A fail status should show its message in a dialog, a non-JSON faq body the generic
        // exception dialog, and support gets one title with an empty history.
        server.answer("notification", "{\"status\":\"fail\",\"message\":\"No notifications yet\"}")
                .answer("faq", "<html>busy</html>")
                .answer("getSupportTitle", list("{\"title\":\"Payment\"}")).answer("support_history", list(""));
        pick("notification", NotificationFragment.class);
        waitForDialog("Response From Server: No notifications yet");
        pick("faq", FAQFragment.class);
        waitForDialog(Constant.exceptionErrorTitle + ": " + Constant.exceptionErrorMessage);
        pick("support", null);
        SupportActivity support = launchNext(main);
        // Lets the history load finish before pressing send.
        waitForRequest("support_history", 1);
        support.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter the Message", ShadowToast.getTextOfLatestToast());
        // The empty message is refused on the device: support_request is never posted.
        assertEquals(0, server.count("support_request"));
    }
}
