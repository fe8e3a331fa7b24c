/*
 * Lists notifications from APIC.API_NOTIFICATION. When the view is created and a network is
 * present, it POSTs the user id and maps each content entry to a row with the title on top and the
 * message and date below. The ListView is stored in onCreateView first because the response
 * handler sets its adapter. A success message is shown as a toast after the rows and a failure
 * message in a dialog; parse and network errors lead to a generic error dialog.
 */
package com.belvilia.notification;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

/** The notifications: each one's title, message and date from APIC.API_NOTIFICATION. */
public class NotificationFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // Each creation of the view sends the request again, so a return to this fragment reloads
        // the notifications.
        if (Constant.isNetworkAvailable(getActivity())) {
            getNotification(APIC.API_NOTIFICATION);
        } else {
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }

        return rootView;
    }

    private void parseJSONResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without status throws JSONException here and ends in the generic dialog.
            if (jsonObject.getString("status").equals("success")) {
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                // An absent content array still yields an empty adapter, replacing any rows shown
                // before.
                if (jsonObject.has("content")) {
                    JSONArray content = jsonObject.getJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject notification = content.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();
                        // If any entry lacks title, message or date, the exception stops the loop,
                        // and the list keeps its previous adapter.
                        row.put("text1", notification.getString("title"));
                        // A message M and a date D give M, a line break, then D, so both appear in
                        // the second TextView.
                        row.put("text2", notification.getString("message") + "\n" + notification.getString("date"));
                        rows.add(row);
                    }
                }
                listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                        new String[]{"text1", "text2"}, new int[]{android.R.id.text1, android.R.id.text2}));

                // The toast is shown only on success and only when the reply carries a message.
                if (jsonObject.has("message")) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A non-success reply without a message is ignored, since the progress dialog has
                // already been dismissed.
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(getActivity(), "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getNotification(String requestUrl) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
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
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // This allows at most one retry; a multiplier of 1 doubles the timeout for that retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(strReq);
    }
}
