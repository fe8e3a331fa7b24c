/*
 * Calls Constant and DataLoader helpers directly, without driving any screen. A throwaway JDK HTTP
 * server on a free port captures what secureLoadData sends, and the other tests check the message
 * cipher round trip, network and Wi-Fi state, installer and foreground checks, and stored
 * preferences and user detail through Robolectric's shadows.
 */
package com.belvilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvilia.https.DataLoader;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

public class LibraryTest extends AppTest {

    @Test
    public void secureLoadDataPostsFormAndReturnsResponse() throws Exception {
        // Slots for the Accept header, Content-Type header and raw body, filled on the server
        // thread and checked after the call returns.
        String[] got = new String[3];
        // Port 0 lets the system choose a free port, read back from getAddress for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            got[0] = x.getRequestHeaders().getFirst("Accept");
            got[1] = x.getRequestHeaders().getFirst("Content-Type");
            got[2] = new String(x.getRequestBody().readAllBytes());
            byte[] out = "{\"status\":\"success\"}".getBytes();
            // The length is declared up front so the client gets a fixed-length body.
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        http.start();
        try {
            // The name value holds a space and an ampersand to show form encoding: "A b&c" is sent
            // as A+b%26c.
            HttpResponse response = new DataLoader().secureLoadData("http://127.0.0.1:" + http.getAddress().getPort() + "/api/echo",
                    List.of(new BasicNameValuePair("user_id", "7"), new BasicNameValuePair("name", "A b&c")));
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("{\"status\":\"success\"}", EntityUtils.toString(response.getEntity()));
            assertArrayEquals(new String[]{"application/json", "application/x-www-form-urlencoded;charset=UTF-8",
                    "user_id=7&name=A+b%26c"}, got);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void messageEncryptionRoundTrip() throws Exception {
        byte[] cipher = Constant.encryptMsg("pin 4321 ₹");
        // The non-ASCII rupee sign checks UTF-8 survives both directions, and the cipher bytes
        // must differ from the plain bytes.
        assertFalse(Arrays.equals("pin 4321 ₹".getBytes("UTF-8"), cipher));
        assertEquals("pin 4321 ₹", Constant.decryptMsg(cipher));
    }

    @Test
    public void stateHelpers() throws Exception {
        Context c = context();
        var cm = shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Robolectric starts with an active network, so the first check is true; clearing the
        // active network flips it.
        assertTrue(Constant.isNetworkAvailable(c));
        cm.setActiveNetworkInfo(null);
        assertFalse(Constant.isNetworkAvailable(c));
        // Wi-Fi state is reported as the strings "0" and "1", turning to "1" once a connected
        // Wi-Fi network is set.
        assertEquals("0", Constant.getWiFiStatus(c));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", Constant.getWiFiStatus(c));

        assertFalse(Constant.isDownloadFromStore(c));
        // Before this no installer is recorded, so the store check fails; naming the store's
        // installer package makes it pass.
        c.getPackageManager().setInstallerPackageName("com.belvilia", "com.android.vending");
        assertTrue(Constant.isDownloadFromStore(c));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.belvilia", "com.belvilia.First");
        // A single running task whose top activity is in this package; the check matches the given
        // package against it, so another package reports false.
        shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        assertTrue(Constant.isForeground(c, "com.belvilia"));
        assertFalse(Constant.isForeground(c, "com.other"));

        Constant.setTimer(c, 1234L);
        assertEquals(1234L, Constant.getTimer(c));
        // A null full-screen list leaves its key absent rather than written, as the check below
        // shows.
        Constant.saveAdsId(c, new JSONArray("[\"b0\"]"), null);
        var prefs = c.getSharedPreferences("AuthPref", Context.MODE_PRIVATE);
        assertEquals("[\"b0\"]", prefs.getString("bannerIds", null));
        assertFalse(prefs.contains("fullscreenIds"));

        Constant.setUserDetail(new JSONObject(session("active", "")), c);
        Constant.setLoginDetail(c, true);
        // getUserDetail reloads the stored values into static fields such as userId, so they are
        // read after this call.
        Constant.getUserDetail(c);
        assertTrue(Constant.getLoginDetail(c));
        assertEquals("7", Constant.userId);
        Constant.removeUserDetail(c);
        // After removal, reloading clears the login flag and leaves userId empty.
        Constant.getUserDetail(c);
        assertFalse(Constant.getLoginDetail(c));
        assertEquals("", Constant.userId);
    }
}
