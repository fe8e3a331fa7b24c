/*
 * Tests the task screens: opening a task entry from the drawer, showing the balance and nine
 * counters from getClickConfigs, starting a task, and reporting its outcome to the server with the
 * right status flag. The tests move between TaskActivity and ViewTaskActivity by hand: the
 * for-result intent is launched, and its result is fed back with receiveResult. Static flags on
 * MainActivity, BR and ViewTaskActivity outlive one activity, so tests reset them before relying
 * on them. Install credit comes through a package-added broadcast delivered by installed.
 */
package com.belvilia;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilia.menu.MainActivity;
import com.belvilia.task.TaskActivity;
import com.belvilia.task.ViewTaskActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TaskTest extends AppTest {

    /**
     * The order fixes each counter's value: the counter at index i is answered and shown as i + 1.
     */
    static final String[] COUNTERS = {"TotalImpression", "SuccessImpression", "FailImpression", "TotalInstall",
            "SuccessInstall", "FailInstall", "TotalVideo", "SuccessVideo", "FailVideo"};

    /**
     * Builds a success answer with the balance, the raw extra fragment (empty, or starting with a
     * comma) and every counter keyed with a lower-case first letter; "TotalImpression" gets "1"
     * and "FailVideo" gets "9".
     */
    static String counters(String balance, String extra) {
        StringBuilder s = new StringBuilder("{\"status\":\"success\",\"balance\":\"" + balance + "\"" + extra);
        for (int i = 0; i < 9; i++) {
            String key = COUNTERS[i];
            s.append(",\"").append(Character.toLowerCase(key.charAt(0))).append(key.substring(1)).append("\":\"").append(i + 1).append("\"");
        }
        return s + "}";
    }

    TaskActivity open(MainActivity main, String key) throws Exception {
        // The count before the click makes the wait below target the request this opening adds,
        // which also works for a second open in one test.
        int before = server.count("getClickConfigs");
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(Arrays.asList(MENU).indexOf(key));
        // Task entries start TaskActivity for a result, with "Menu " plus the key as the name
        // extra.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Menu " + key, intent.getStringExtra("name"));
        TaskActivity task = launch(TaskActivity.class, intent);
        waitForRequest("getClickConfigs", before + 1);
        return task;
    }

    /**
     * Presses start and returns the for-result request, checking its type extra.
     */
    IntentForResult start(TaskActivity task, String type) {
        task.findViewById(R.id.imageViewStart).performClick();
        IntentForResult req = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(type, req.intent.getStringExtra("type"));
        return req;
    }

    /**
     * Looks the view up by its resource name, so counter ids can be built as "txt" plus the
     * counter name.
     */
    String text(TaskActivity task, String id) {
        return ((TextView) task.findViewById(task.getResources().getIdentifier(id, "id", task.getPackageName()))).getText().toString();
    }

    // Robolectric registers manifest receivers by action only, so a broadcast with data never matches: resolve it as the system does
    static void installed(String pkg) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        List<ResolveInfo> found = context().getPackageManager().queryBroadcastReceivers(added, 0);
        // The first receiver resolved must be BR; if none resolves, get(0) throws.
        assertEquals(BR.class.getName(), found.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).getConstructor().newInstance()).onReceive(context(), added);
    }

    @Test
    public void impressionTaskShowsCountersAndReportsWatchedAd() throws Exception {
        server.answer("getClickConfigs", counters("150", "")).answer("impression", counters("155", ",\"message\":\"Impression credited\""));
        // Cleared first so the later assertion proves this run set it.
        MainActivity.isTaskCompleted = false;
        TaskActivity task = open(openMain(), "impression");
        // The form holds exactly user_id and name, nothing else.
        assertEquals(Map.of("user_id", "7", "name", "Menu impression"), server.form("getClickConfigs"));
        waitFor(() -> text(task, "txtBalance").equals("150"));
        // txtTotalImpression should show "1", through txtFailVideo showing "9".
        for (int i = 0; i < 9; i++) assertEquals("" + (i + 1), text(task, "txt" + COUNTERS[i]));
        IntentForResult req = start(task, "impression");
        ViewTaskActivity view = launch(ViewTaskActivity.class, req.intent);
        // For an impression the view activity finishes by itself.
        waitFor(view::isFinishing);
        assertEquals(RESULT_OK, shadowOf(view).getResultCode());
        assertEquals("impression", shadowOf(view).getResultIntent().getStringExtra("task"));
        assertTrue(MainActivity.isTaskCompleted);
        // Hands the result back as the system would; this is what makes TaskActivity post the
        // impression.
        shadowOf(task).receiveResult(req.intent, RESULT_OK, shadowOf(view).getResultIntent());
        waitForDialog("Impression credited");
        // The dialog prefixes the answer's message with "Response: ".
        assertEquals("Response: Impression credited", dialogText());
        // A completed impression is reported with impression_status 1.
        assertEquals("1", server.form("impression").get("impression_status"));
        assertEquals("Menu impression", server.form("impression").get("name"));
    }

    @Test
    public void installAfterBannerClickIsCreditedThroughBR() throws Exception {
        // Chained assignment clears all three flags.
        BR.isSuccessfulInstall = ViewTaskActivity.isClickedOnBanner = ViewTaskActivity.isClickedOnInterstitial = false;
        server.answer("getClickConfigs", counters("120", "")).answer("click", "{\"status\":\"success\",\"balance\":\"170\",\"message\":\"Credited\"}");
        TaskActivity task = open(openMain(), "install");
        IntentForResult req = start(task, "install");
        ActivityController<ViewTaskActivity> c = Robolectric.buildActivity(ViewTaskActivity.class, req.intent).setup();
        ViewTaskActivity view = c.get();
        ((LinearLayout) view.findViewById(R.id.adView)).getChildAt(0).performClick();
        waitFor(() -> ViewTaskActivity.isClickedOnBanner);
        // With the banner clicked, the broadcast should make BR post click with click_status 1 and
        // the package name.
        installed("some.app");
        waitFor(() -> BR.isSuccessfulInstall);
        // wifi_status is copied from the sent form, so its value goes unchecked; the equality only
        // proves there are no other keys.
        assertEquals(Map.of("user_id", "7", "click_status", "1", "package_name", "some.app", "name", "Menu install",
                "wifi_status", server.form("click").get("wifi_status")), server.form("click"));
        // The balance from the click answer lands in Constant.balance.
        assertEquals("170", Constant.balance);
        // After a pause and resume the view activity is expected to set RESULT_OK with task
        // "install".
        c.pause().resume();
        assertEquals(RESULT_OK, shadowOf(view).getResultCode());
        assertEquals("install", shadowOf(view).getResultIntent().getStringExtra("task"));
        shadowOf(task).receiveResult(req.intent, RESULT_OK, shadowOf(view).getResultIntent());
        // Feeding the result back reloads the configs (a second getClickConfigs), while the click
        // count stays at one: the install is not reported twice.
        waitForRequest("getClickConfigs", 2);
        assertEquals(1, server.count("click"));
        c.destroy();
    }

    @Test
    public void rewardVideoIsReportedAndSecondStartWaits() throws Exception {
        server.answer("getClickConfigs", counters("120", "")).answer("video_task", counters("125", ",\"message\":\"Video credited\""));
        TaskActivity task = open(openMain(), "reward_video");
        Constant.videoIds = new JSONArray("[\"\"]"); // no ad unit: the video fails to load, and a later start loads again
        task.findViewById(R.id.imageViewStart).performClick();
        // Lets the failed load finish before an ad unit is set.
        shadowOf(Looper.getMainLooper()).idle();
        Constant.videoIds = new JSONArray("[\"v0\"]");
        // The second press starts loading; the third, while it still loads, only gets the wait
        // toast.
        task.findViewById(R.id.imageViewStart).performClick();
        task.findViewById(R.id.imageViewStart).performClick();
        assertEquals("Please wait, video will load soon", ShadowToast.getTextOfLatestToast());
        waitForDialog("Video credited");
        assertEquals("1", server.form("video_task").get("video_status"));
        assertEquals("Menu reward_video", server.form("video_task").get("name"));
        // Three presses, one video report.
        assertEquals(1, server.count("video_task"));
    }

    @Test
    public void earlyLeaveUncreditedInstallAndBadAnswer() throws Exception {
        // The first getClickConfigs answer is not JSON and should bring up the internet error
        // dialog; the second one answers every later open.
        server.answer("getClickConfigs", "<html>busy</html>").answer("getClickConfigs", counters("120", ""))
                .answer("impression", counters("120", "")).answer("click", counters("120", ""));
        MainActivity main = openMain();
        TaskActivity task = open(main, "impression");
        waitForDialog(Constant.internetErrorMessage);
        IntentForResult req = start(task, "impression");
        // Only created, not started, then back is pressed: leaving early sets RESULT_CANCELED.
        ActivityController<ViewTaskActivity> c = Robolectric.buildActivity(ViewTaskActivity.class, req.intent).create();
        c.get().onBackPressed();
        assertEquals(RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        shadowOf(task).receiveResult(req.intent, RESULT_CANCELED, shadowOf(c.get()).getResultIntent());
        waitForRequest("impression", 1);
        // A cancelled impression is still reported, with impression_status 0.
        assertEquals("0", server.form("impression").get("impression_status"));

        // False means no install was seen.
        BR.isSuccessfulInstall = false;
        task = open(main, "install");
        req = start(task, "install");
        // An OK result with task "install" but no install seen is reported with click_status 0 and
        // package_name "invalid".
        shadowOf(task).receiveResult(req.intent, RESULT_OK, new Intent().putExtra("task", "install"));
        waitForRequest("click", 1);
        Map<String, String> click = server.form("click");
        assertEquals("0", click.get("click_status"));
        assertEquals("invalid", click.get("package_name"));
        assertEquals("Menu install", click.get("name"));
    }
}
