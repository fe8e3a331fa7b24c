/*
 * Starts the app by filling shared Constant fields (fonts, screen size, device id and version
 * code) and calling Constant.getUserDetail, then routes on the stored login. With no saved login
 * it opens LoginActivity. With a login and a network it POSTs the user id and version code to
 * APIC.API_INIT, stores a successful reply in Constant and opens MainActivity. Without a network
 * it shows an error dialog and stays.
 */
package com.belvilia;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvilia.login.LoginActivity;
import com.belvilia.menu.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the shared state, then opens the login screen, or the main screen once the server's
 * initial data has arrived for a logged-in user.
 */
public class First extends AppCompatActivity {

    /**
     * Base URL of every endpoint, ending in "/". Read once from the system property api.path.
     */
    public static String API_PATH = System.getProperty("api.path", "http://127.0.0.1:8080/api/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init runs first so that Constant.font exists before the progress dialog's text uses it,
        // and so that Constant.getUserDetail has run before the request reads Constant.userId.
        Init();
        try {
            // versionCode is an int and is sent as text in the init request. If the package lookup
            // fails, the field keeps its earlier value.
            Constant.version_code = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // finish() after each startActivity takes the launcher off the back stack, so Back does
        // not return to it.
        if (!Constant.getLoginDetail(First.this)) {
            startActivity(new Intent(First.this, LoginActivity.class));
            finish();
        } else if (Constant.isNetworkAvailable(First.this)) {
            getInitialData(APIC.API_INIT);
        } else {
            Constant.showErrorDialog(First.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    private void Init() {
        Constant.getUserDetail(First.this);
        Constant.font = Typeface.createFromAsset(getAssets(), Constant.fontName);
        Constant.fontDigital = Typeface.createFromAsset(getAssets(), Constant.fontNameDigital);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        Constant.screenWidth = displayMetrics.widthPixels;
        Constant.screenHeight = displayMetrics.heightPixels;
        // This is integer division, so a screen 1920 pixels high gives a text box size of 137.
        Constant.textBoxSize = displayMetrics.heightPixels / 14;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device id is read only when READ_PHONE_STATE is granted; otherwise
            // Constant.imeiNo keeps what it held. Any exception from the call is caught, so
            // startup goes on.
            if (ActivityCompat.checkSelfPermission(First.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Constant.imeiNo = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJSONResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            // A missing status, or a missing message on a non-success reply, throws JSONException
            // and ends in the generic error dialog.
            if (responseObj.getString("status").equals("success")) {
                // setData and setMenu both run before MainActivity is started. setMenu gets the
                // raw response text, not the parsed object.
                Constant.setData(responseObj, First.this);
                Constant.setMenu(response, First.this);
                startActivity(new Intent(First.this, MainActivity.class));
                finish();
            } else {
                Constant.showErrorDialog(First.this, "Response From Server", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(First.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getInitialData(String url) {
        // A full-screen, translucent, untitled dialog with a transparent background serves as the
        // wait screen. Both callbacks dismiss it before doing anything else.
        final Dialog progressDialog = new Dialog(First.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Volley delivers both callbacks on the main thread, so parsing may show dialogs and start
        // activities directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(First.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These fields become the POST body, url-encoded to match the content type
                // declared below.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("version_code", Constant.version_code);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // This allows at most one retry. With a backoff multiplier of 1, the retry's timeout is
        // the default timeout plus itself, i.e. double.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        RequestQueue queue = Constant.getRequestQueue(First.this);
        queue.add(strReq);
    }
}
