/*
 * Lists the transfer options for the name and type given in the launching intent, fetched by a
 * form POST that carries only user_id. A type of exactly "international" asks APIC.API_EXCHANGE
 * and any other type, including none, asks APIC.API_DOMESTIC_EXCHANGE. onCreate reads the extras,
 * wires the toolbar and list, then starts getOptions, whose answer goes to parseJSONResponse. That
 * parser keeps the raw JSON array in options and builds one two-line row per element in the same
 * order, so a tapped row's position is its index in options. openOption hands the chosen option to
 * TransferPointActivity through its static fields rather than intent extras, then starts it.
 */
package com.belvilia.redeem;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvilia.APIC;
import com.belvilia.Constant;
import com.belvilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The list of transfer options (international or domestic); a pick opens TransferPointActivity. */
public class TransferPointDetailActivity extends AppCompatActivity {

    /**
     * Both default to "" when the intent has no extras; name becomes the title, and type picks the
     * endpoint and the isInternational flag.
     */
    private String name = "";
    private String type = "";
    private ListView listView;
    /**
     * Replaced by the "content" array on each successful response; list positions index straight
     * into it.
     */
    private JSONArray options = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_point_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("name", "");
            type = bundle.getString("type", "");
        }

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
        txtTitle.setText(name);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openOption(position);
            }
        });

        if (Constant.isNetworkAvailable(TransferPointDetailActivity.this)) {
            // The comparison is exact and case-sensitive, so "International" or "" gets the
            // domestic endpoint.
            getOptions(type.equals("international") ? APIC.API_EXCHANGE : APIC.API_DOMESTIC_EXCHANGE);
        } else {
            Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    /**
     * copies the picked option into TransferPointActivity's statics and opens it.
     */
    private void openOption(int position) {
        try {
            // The position matches the array index because parseJSONResponse adds exactly one row
            // per element, in order.
            JSONObject option = options.getJSONObject(position);
            TransferPointActivity.name = option.getString("name");
            TransferPointActivity.rate = option.getString("rate");
            TransferPointActivity.point = option.getString("point");
            TransferPointActivity.charge = option.getString("charge");
            TransferPointActivity.charge_type = option.getString("charge_type");
            TransferPointActivity.currency = option.getString("currency");
            // The limits arrive as strings; a missing key or a non-numeric value throws, which the
            // catch below turns into the error dialog, and TransferPointActivity is not started.
            TransferPointActivity.min_point = Float.parseFloat(option.getString("min_point"));
            TransferPointActivity.max_point = Float.parseFloat(option.getString("max_point"));
            TransferPointActivity.isInternational = type.equals("international");

            // Every static above must be assigned before this call, since the intent itself
            // carries no extras.
            startActivity(new Intent(TransferPointDetailActivity.this, TransferPointActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
            Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void parseJSONResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A non-"success" status without a "message" shows nothing and leaves the current list
            // untouched.
            if (jsonObject.getString("status").equals("success")) {
                options = jsonObject.getJSONArray("content");

                List<Map<String, String>> rows = new ArrayList<>();
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    row.put("line1", option.getString("name"));
                    // For example, rate "1", currency "USD" and point "100" give "1 USD = 100 "
                    // followed by Constant.incomeType.
                    row.put("line2", option.getString("rate") + " " + option.getString("currency") +
                            " = " + option.getString("point") + " " + Constant.incomeType);
                    rows.add(row);
                }

                // simple_list_item_2 puts "line1" in text1 (the option name) and "line2" in text2
                // (the rate line).
                listView.setAdapter(new SimpleAdapter(TransferPointDetailActivity.this, rows,
                        android.R.layout.simple_list_item_2, new String[]{"line1", "line2"},
                        new int[]{android.R.id.text1, android.R.id.text2}));
            } else {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(TransferPointDetailActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getOptions(String requestUrl) {
        // A translucent dialog with a transparent window background shows only the custom progress
        // layout; both Volley listeners dismiss it before doing anything else.
        final Dialog progressDialog = new Dialog(TransferPointDetailActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Sent as POST so that getParams below is encoded as a form body.
        StringRequest strReq = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Default timeout and one retry; with a backoff multiplier of 1 the retry waits twice as
        // long as the first attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        RequestQueue queue = Constant.getRequestQueue(TransferPointDetailActivity.this);
        queue.add(strReq);
    }
}
