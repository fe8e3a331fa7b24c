/*
 * Tests the main screen reached through openMain: the drawer header and entries, the wallet
 * fragment and its refresh, the share, rate, logout and task entries, back handling, error
 * dialogs, and the ad helpers in Constant. Drawer choices go through pick, which clicks a row by
 * its index in MENU and then runs the main looper. Private fields of TextDrawable and
 * SwipeRefreshLayout are read by reflection to check drawn text and to fire a refresh without a
 * swipe gesture.
 */
package com.belvilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.belvilia.login.LoginActivity;
import com.belvilia.menu.MainActivity;
import com.belvilia.support.SupportActivity;
import com.belvilia.task.TaskActivity;
import com.belvilia.wallet.WalletFragment;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;

public class MainScreenTest extends AppTest {

    /**
     * Wallet answer with total_credit filled in by format; the seven other credits run from 1 to 7
     * in the order the wallet's views are checked.
     */
    private static final String WALLET = "{\"status\":\"success\",\"total_credit\":\"%s\",\"welcome_coin\":\"1\",\"my_credit\":\"2\","
            + "\"referral_credit\":\"3\",\"friend_credit\":\"4\",\"install_credit\":\"5\",\"total_withdrawal\":\"6\",\"pending_withdrawal\":\"7\"}";

    /**
     * The row index comes from MENU, so the drawer must list entries in that order.
     */
    private static void pick(Activity main, String key) {
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, Arrays.asList(MENU).indexOf(key), 0);
        // Idling runs whatever the click posted, such as a fragment change or a started screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String drawn(Activity a, int id) throws Exception {
        // TextDrawable keeps its text in a private field, so it is read by reflection.
        var field = com.belvilia.utils.TextDrawable.class.getDeclaredField("text");
        field.setAccessible(true);
        return (String) field.get(((ImageView) a.findViewById(id)).getDrawable());
    }

    private static int pinColor(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.txtPin).getBackground()).getColor();
    }

    /** Volley's network threads alive now; each new request queue starts four. */
    private static long dispatchers() {
        // Counts live NetworkDispatcher threads across the whole process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static void refresh(Activity a) throws Exception {
        // Calling the stored listener does what a pull gesture would, without a touch sequence.
        var field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(a.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    @Test
    public void headerAndDrawerOpenEntries() throws Exception {
        MainActivity main = openMain();
        // The header shows the stored email with the pin in parentheses.
        assertEquals("asha@example.com (4321)", text(main, R.id.txtName));
        // An active user's pin is shaded green; blockedPinAndWalletErrors checks red for a blocked
        // one.
        assertEquals(ContextCompat.getColor(main, R.color.colorGreen), pinColor(main));
        // The balance of 120 from the initial answer is shown with the rupee prefix.
        assertEquals("₹ 120", text(main, R.id.txtTotalUser));
        ListView list = main.findViewById(R.id.drawerList);
        assertEquals(MENU.length, list.getCount());
        for (int i = 0; i < MENU.length; i++) assertEquals("Menu " + MENU[i], list.getItemAtPosition(i));
        pick(main, "support");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), next.getComponent().getClassName());
        // The menu entry's name is passed to the started screen as the name extra.
        assertEquals("Menu support", next.getStringExtra("name"));
    }

    @Test
    public void walletShowsCreditsAndRefreshes() throws Exception {
        MainActivity main = openMain();
        // Two wallet answers, used in order: 150 for the first load, 200 for the refresh.
        server.answer("wallet", String.format(WALLET, "150")).answer("wallet", String.format(WALLET, "200"));
        pick(main, "wallet");
        waitFor(() -> "₹ 150".equals(text(main, R.id.txtTotalUser)));
        assertEquals("7", server.form("wallet").get("user_id"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WalletFragment);
        assertEquals("Menu wallet", MainActivity.txtTitle.getText().toString());
        int[] txt = {R.id.txtWelcomePoints, R.id.txtYourPoints, R.id.txtRefPoints, R.id.txtFriendsPoints,
                R.id.txtAppPoints, R.id.txtBankPoints, R.id.txtPendingPoints};
        int[] img = {R.id.imageViewWelcome, R.id.imageViewYour, R.id.imageViewRef, R.id.imageViewFriend,
                R.id.imageViewApp, R.id.imageViewBank, R.id.imageViewPending};
        for (int i = 0; i < txt.length; i++) {
            // Credits 1 to 7 appear both as text and as the text drawn in the matching icon.
            assertEquals("" + (i + 1), text(main, txt[i]));
            assertEquals("" + (i + 1), drawn(main, img[i]));
        }
        assertTrue(((LinearLayout) main.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        // Taken before the refresh; an equal count after it shows no new request queue with four
        // more dispatchers was created.
        long dispatchers = dispatchers();
        refresh(main);
        waitFor(() -> "₹ 200".equals(text(main, R.id.txtTotalUser)));
        assertEquals(2, server.count("wallet"));
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void walletAnswerAfterLeavingIsDropped() throws Exception {
        MainActivity main = openMain();
        server.answer("wallet", String.format(WALLET, "150"));
        ListView drawer = main.findViewById(R.id.drawerList);
        drawer.performItemClick(null, Arrays.asList(MENU).indexOf("wallet"), 0);
        // Pending transactions run now so the wallet is attached and its loading dialog shown
        // before home replaces it.
        main.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        // home replaces the wallet before its answer is delivered
        drawer.performItemClick(null, Arrays.asList(MENU).indexOf("home"), 0);
        main.getSupportFragmentManager().executePendingTransactions();
        // The loading dialog closing marks the request as done; the balance still at 120 shows the
        // 150 answer was not applied.
        waitFor(() -> !loading.isShowing());
        assertEquals("₹ 120", text(main, R.id.txtTotalUser));
    }

    @Test
    public void shareOpensChooserWithServerText() throws Exception {
        MainActivity main = openMain();
        server.answer("shareApp", "{\"status\":\"success\",\"message\":\"Join me\"}");
        pick(main, "share");
        // The chooser starts only after the shareApp answer, so peek waits without consuming the
        // intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The server's message becomes the EXTRA_TEXT of the send intent wrapped in the chooser.
        assertEquals("Join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("7", server.form("shareApp").get("user_id"));
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        MainActivity main = openMain();
        pick(main, "rate");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The store page address ends with the app's package id.
        assertTrue(view.getDataString().endsWith("id=com.belvilia"));
    }

    @Test
    public void logoutClearsUserAndOpensLogin() throws Exception {
        MainActivity main = openMain();
        pick(main, "logout");
        assertFalse(Constant.getLoginDetail(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesDrawerThenExitsOnSecondPress() throws Exception {
        MainActivity main = openMain();
        // Opened without animation so the back press below starts the animated close.
        FD.mDrawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed(); // drawing runs the drawer's closing slide
        // Drawing the decor view on a bitmap-backed canvas advances the slide; 20 frames 50 ms
        // apart give one second of looper time.
        var canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(FD.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 seconds lets the exit window lapse, so the next back prompts again instead
        // of exiting; the fourth back, inside the new window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromFinishedTaskShowsWallet() throws Exception {
        MainActivity main = openMain();
        server.answer("wallet", String.format(WALLET, "130"));
        pick(main, "task");
        // The task screen is started for a result, so it is read from the for-result queue.
        Intent task = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        // Set as a finished task would; the result handler switches to the wallet and clears it.
        MainActivity.isTaskCompleted = true;
        shadowOf(main).receiveResult(task, Activity.RESULT_OK, new Intent().putExtra("task", "impression"));
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WalletFragment);
        assertFalse(MainActivity.isTaskCompleted);
    }

    @Test
    public void blockedPinAndWalletErrors() throws Exception {
        // The same session with current_status block, which turns the pin red.
        server.answer("initial", session("active", "").replace("\"current_status\":\"active\"", "\"current_status\":\"block\""));
        MainActivity main = openMain();
        assertEquals(ContextCompat.getColor(main, R.color.colorRed), pinColor(main));
        // Two wallet answers: a fail message for the first load, then a non-JSON body for the
        // refresh.
        server.answer("wallet", "{\"status\":\"fail\",\"message\":\"No wallet yet\"}").answer("wallet", "<html>");
        pick(main, "wallet");
        waitForDialog("No wallet yet");
        // Fail answers show the title Response From Server.
        assertEquals("Response From Server: No wallet yet", dialogText());
        refresh(main);
        waitForDialog(Constant.exceptionErrorMessage);
        // The test server is stopped and a plain socket then listens on the API port, accepting
        // connections but not replying.
        server.stop();
        // The port is read from First.API_PATH so the app's requests reach this socket.
        try (ServerSocket silent = new ServerSocket(URI.create(First.API_PATH).getPort(), 50, InetAddress.getByName("127.0.0.1"))) {
            refresh(main); // a server that never answers ends in the error dialog after Volley's timeouts
            waitForDialog(Constant.exceptionErrorMessage);
        }
    }

    @Test
    public void adsShowBannerAndFullScreen() throws Exception {
        // Ids are set directly on Constant rather than loaded from preferences.
        Constant.bannerIds = new JSONArray("[\"b0\"]");
        Constant.fullScreenIds = new JSONArray("[\"f0\"]");
        LinearLayout layout = new LinearLayout(context());
        layout.setVisibility(View.GONE);
        // The layout starts hidden; showing a banner adds an AdView to it and makes it visible.
        Constant.ShowAds(layout, context(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, layout.getVisibility());
        Constant.isClickedOnFullScreen = false;
        Constant.ShowFullScreenAds(context(), 0);
        // Looper tasks run one at a time to observe the flag: after the second it is true, after
        // the third false again, so separate posted steps set and then clear it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(Constant.isClickedOnFullScreen);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(Constant.isClickedOnFullScreen);
    }
}
