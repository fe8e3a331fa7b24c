/*
 * Works in one of two modes, chosen by the isPointTransfer intent extra. By default it adds
 * TransferPointFragment to its container; with the extra set, it hides the container and lists
 * past transfers fetched from the international or domestic history endpoint. The toolbar shows
 * the static name as its title and Constant.balance beside it, so name must be set before this
 * activity starts. In the history reply each content entry becomes a two-line row; status failures
 * show the server's message, and parse or network errors show a generic dialog.
 */
package com.belvilia.redeem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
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

/** The transfer screen of the picked option (TransferPointFragment), or its transfer history after a transfer. */
public class TransferPointActivity extends AppCompatActivity {

    // the picked option, filled by TransferPointDetailActivity and read by TransferPointFragment.
    public static String name = "", rate = "", point = "", charge = "", charge_type = "", currency = "";
    public static float min_point, max_point;
    /**
     * This chooses the history endpoint: true selects APIC.API_TRANSFER_HISTORY and false the
     * domestic one.
     */
    public static boolean isInternational;

    /**
     * The view is static so setActionBarBalance can be called without an instance. It holds the
     * balance view of the most recently created screen and is null until the first onCreate.
     */
    private static TextView txtBalance;
    private ListView listView;

    /**
     * Shows the rupee symbol, a space and Constant.balance in this screen's toolbar.
     */
    public static void setActionBarBalance(Context context) {
        // onCreate must have set txtBalance before this is called. The text changes only when this
        // method runs, so it must be called again after Constant.balance changes.
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // With a balance of 250, the toolbar reads the rupee symbol, a space, then 250.
        txtBalance.setText(context.getString(R.string.rupee_symbol) + " " + Constant.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_point);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
        // The title is the static name as it stands at creation, which starts empty.
        txtTitle.setText(name);

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        setActionBarBalance(TransferPointActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The navigation arrow closes this screen rather than navigating to a parent activity.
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

        // History mode never adds the fragment, so only the list is shown.
        if (getIntent().getBooleanExtra("isPointTransfer", false)) {
            findViewById(R.id.container).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (Constant.isNetworkAvailable(TransferPointActivity.this)) {
                getHistory(isInternational ? APIC.API_TRANSFER_HISTORY : APIC.API_DOMESTIC_TRANSFER_HISTORY);
            } else {
                Constant.showErrorDialog(TransferPointActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new TransferPointFragment())
                    .commit();
        }
    }

    private void parseJSONResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("status").equals("success")) {
                // Unlike the other lists, a success without content throws here and ends in the
                // generic dialog.
                JSONArray content = jsonObject.getJSONArray("content");

                List<Map<String, String>> rows = new ArrayList<>();
                for (int i = 0; i < content.length(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    // For example, name Bank and point 100 give "Bank - 100 " followed by
                    // Constant.incomeType. Any missing field throws, and the list keeps its
                    // previous adapter.
                    row.put("line1", item.getString("name") + " - " + item.getString("point") + " " + Constant.incomeType);
                    // The second line joins the amount and currency, "to" with the account id,
                    // then the status and date, separated by commas.
                    row.put("line2", item.getString("amount") + " " + item.getString("currency") + " to " +
                            item.getString("account_id") + ", " + item.getString("status") + ", " + item.getString("date"));
                    rows.add(row);
                }

                listView.setAdapter(new SimpleAdapter(TransferPointActivity.this, rows,
                        android.R.layout.simple_list_item_2, new String[]{"line1", "line2"},
                        new int[]{android.R.id.text1, android.R.id.text2}));
            } else {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(TransferPointActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TransferPointActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getHistory(String requestUrl) {
        final Dialog progressDialog = new Dialog(TransferPointActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Both callbacks run on the main thread and dismiss the wait dialog before parsing or
        // showing an error.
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
                Constant.showErrorDialog(TransferPointActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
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

        // This allows one retry, whose timeout doubles because the backoff multiplier is 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        RequestQueue queue = Constant.getRequestQueue(TransferPointActivity.this);
        queue.add(strReq);
    }
}
