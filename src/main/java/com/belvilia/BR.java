/*
 * Listens for package broadcasts and, when the broadcast follows an ad click recorded by
 * ViewTaskActivity, posts the installed package name to the server's click endpoint. Before
 * sending, it rebuilds the shared state in Constant (user details, fonts, screen size, device id),
 * because the receiver can run before any activity has filled those static fields. The server's
 * reply updates Constant.balance, may show a toast, and sets isSuccessfulInstall. The two
 * ViewTaskActivity flags are cleared before the request is queued, so each ad click can lead to at
 * most one report.
 */
package com.belvilia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvilia.task.ViewTaskActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BR extends BroadcastReceiver {

    /**
     * Taken from the broadcast's data URI and read later, when Volley calls getParams, so it must
     * be set before sendImpressionRequest is called.
     */
    private String packageName;
    /**
     * Static, so it stays true across receiver instances once any report succeeds; nothing in this
     * class resets it.
     */
    public static boolean isSuccessfulInstall = false;
    /**
     * Kept because the Volley callbacks run after onReceive returns and still need a context for
     * toasts and the Wi-Fi check.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Must be assigned before Init, because Init's permission check uses mContext rather
            // than its own argument.
            mContext = context;

            Uri data = intent.getData();
            // A package URI reads like "package:a.b.c"; stripping the prefix leaves "a.b.c". A
            // null data URI throws here and is caught below, so no report is sent.
            packageName = data.toString().replace("package:", "");
            // Refills Constant from preferences and the device, so userId and the other request
            // fields are not the empty defaults of a fresh process.
            Init(context);
            // Report the package to the server only when it followed an ad click
            if (ViewTaskActivity.isClickedOnBanner || ViewTaskActivity.isClickedOnInterstitial){
                ViewTaskActivity.isClickedOnBanner = false;
                ViewTaskActivity.isClickedOnInterstitial = false;
                sendImpressionRequest(APIC.API_ADs_APP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the same global values an app start would set: stored user details, the two asset
     * typefaces, and the screen size.
     */
    private void Init(Context context) {

        Constant.getUserDetail(context);
        Constant.font = Typeface.createFromAsset(context.getAssets(), Constant.fontName);
        Constant.fontDigital = Typeface.createFromAsset(context.getAssets(), Constant.fontNameDigital);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;
        // One twelfth of the screen height, for example 1920 / 12 = 160 pixels.
        Constant.textBoxSize = metrics.heightPixels / 12;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId is only read when READ_PHONE_STATE is granted; otherwise imeiNo keeps
            // the value loaded from preferences.
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Constant.imeiNo = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a form-encoded POST to API_URL. On a parsable reply it updates the balance and marks
     * the install successful. On a reply that can't be parsed, or on a network error, it shows the
     * same failure toast.
     */
    private void sendImpressionRequest(final String API_URL) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                API_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // If the reply has no "balance" key, the current balance is kept.
                    Constant.balance = responseObj.has("balance") ? responseObj.getString("balance") : Constant.balance;
                    if (responseObj.has("message")) {
                        Toast.makeText(mContext, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Set only when the reply parses as JSON, whatever its content; the error
                    // paths leave it unchanged.
                    isSuccessfulInstall = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Something went wrong can not credit " + Constant.incomeType + " in your account at the moment.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "Something went wrong can not credit " + Constant.incomeType + " in your account at the moment.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // All five values are read when Volley builds the body, not when the request
                // object is created.
                params.put("user_id", Constant.userId);
                params.put("click_status", "1");
                params.put("package_name", packageName);
                params.put("name", ViewTaskActivity.name);
                params.put("wifi_status", Constant.getWiFiStatus(mContext));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        // The arguments are an initial timeout of 0 ms, at most 1 retry, and a backoff multiplier
        // of 1.0.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Uses the app-wide queue from Constant instead of creating a new one for each broadcast.
        RequestQueue queue = Constant.getRequestQueue(mContext);
        queue.add(strReq);
    }
}
