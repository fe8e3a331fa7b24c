/*
 * Lets the user send a support message under a title picked from a spinner, and lists their
 * earlier requests with any replies. All three server calls go through postRequest, which adds
 * user_id to the given fields and routes the answer by comparing the request URL with the APIC
 * constants. The titles answer fills the spinner and then always starts a history request, so on
 * opening the two loads run one after the other, not in parallel. A successful send clears the
 * message box and reloads the history, so the new request appears in the list.
 */
package com.belvilia.support;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Support: pick a title, send a message to APIC.API_SUPPORT_REQUEST, and see the earlier requests and their replies. */
public class SupportActivity extends AppCompatActivity {

    private Spinner spinnerTitle;
    private EditText etMessage;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
        txtTitle.setText(getIntent().getStringExtra("name"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A tap anywhere on the toolbar, not only on its navigation icon, closes the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        spinnerTitle = (Spinner) findViewById(R.id.spinnerTitle);

        etMessage = (EditText) findViewById(R.id.etMessage);
        etMessage.setTypeface(Constant.font, Typeface.NORMAL);

        listView = (ListView) findViewById(R.id.listView);

        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setTypeface(Constant.font, Typeface.BOLD);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty text is refused; a message of spaces alone is still sent.
                if (etMessage.getText().toString().equals("")) {
                    Toast.makeText(SupportActivity.this, "Please Enter the Message", Toast.LENGTH_SHORT).show();
                } else if (Constant.isNetworkAvailable(SupportActivity.this)) {
                    Map<String, String> fields = new HashMap<String, String>();
                    // With no titles loaded the spinner has no selection, so "" is sent as the
                    // title instead of failing.
                    fields.put("title", spinnerTitle.getSelectedItem() == null ? "" : spinnerTitle.getSelectedItem().toString());
                    fields.put("message", etMessage.getText().toString());
                    postRequest(APIC.API_SUPPORT_REQUEST, fields);
                } else {
                    Constant.showErrorDialog(SupportActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });

        // The titles load first; their answer starts the history.
        if (Constant.isNetworkAvailable(SupportActivity.this)) {
            // The map is empty, so only user_id is posted.
            postRequest(APIC.API_GET_SUPPORT_TITLE, new HashMap<String, String>());
        } else {
            Constant.showErrorDialog(SupportActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    private void parseTitleResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("status").equals("success")) {
                ArrayList<String> titles = new ArrayList<String>();
                // A success without "content" still installs an adapter, with no titles, clearing
                // the spinner.
                if (jsonObject.has("content")) {
                    JSONArray content = jsonObject.getJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        titles.add(content.getJSONObject(i).getString("title"));
                    }
                }
                // The spinner uses the simple item layout when closed and the dropdown layout for
                // its open list.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SupportActivity.this, android.R.layout.simple_spinner_item, titles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerTitle.setAdapter(adapter);
            } else {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(SupportActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(SupportActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void parseSendResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("status").equals("success")) {
                if (jsonObject.has("message")) {
                    Toast.makeText(SupportActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // Cleared only on success, so a failed send keeps the typed message for another
                // try.
                etMessage.setText("");
                // Reloads the whole history so the request just sent shows up.
                postRequest(APIC.API_SUPPORT_HISTORY, new HashMap<String, String>());
            } else {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(SupportActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(SupportActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void parseHistoryResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("status").equals("success")) {
                // As with the titles, a success without "content" gives an empty list.
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                if (jsonObject.has("content")) {
                    JSONArray content = jsonObject.getJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject request = content.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();
                        // For example, title "Payment" and status "open" give "Payment  (open)",
                        // with two spaces before the bracket.
                        row.put("text1", request.getString("title") + "  (" + request.getString("status") + ")");
                        String text2 = request.getString("message");
                        // An empty reply leaves text2 as the message alone; a reply "Done" to
                        // message "Hi" gives "Hi", a line break, then "Reply: Done".
                        if (!request.getString("reply").equals("")) {
                            text2 = text2 + "\nReply: " + request.getString("reply");
                        }
                        row.put("text2", text2);
                        rows.add(row);
                    }
                }
                // Each history answer replaces the whole adapter rather than adding rows.
                listView.setAdapter(new SimpleAdapter(SupportActivity.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"text1", "text2"}, new int[]{android.R.id.text1, android.R.id.text2}));
            } else {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(SupportActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(SupportActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /** Posts user_id and the given fields to one of the three support endpoints and passes the answer to its parser. */
    private void postRequest(final String requestUrl, final Map<String, String> fields) {
        final Dialog progressDialog = new Dialog(SupportActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Routing is by exact string equality, so any URL other than these two is parsed
                // as history; a new endpoint needs its own branch here.
                if (requestUrl.equals(APIC.API_GET_SUPPORT_TITLE)) {
                    parseTitleResponse(response);
                    // Runs whether the titles parse succeeded or not, since the parser handles its
                    // own errors; it is not behind a network check.
                    postRequest(APIC.API_SUPPORT_HISTORY, new HashMap<String, String>());
                } else if (requestUrl.equals(APIC.API_SUPPORT_REQUEST)) {
                    parseSendResponse(response);
                } else {
                    parseHistoryResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A failed titles request stops the chain: the history is requested only from
                // onResponse.
                Constant.showErrorDialog(SupportActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Copies the caller's map so it is not changed, and puts user_id afterwards so it
                // overrides any "user_id" among the fields.
                Map<String, String> params = new HashMap<String, String>(fields);
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Unlike the other request builders, this one gives a timeout of 0, with one retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        RequestQueue requestQueue = Constant.getRequestQueue(SupportActivity.this);
        requestQueue.add(strReq);
    }
}
