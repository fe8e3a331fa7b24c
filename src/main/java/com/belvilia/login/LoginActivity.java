/*
 * Login screen: checks a mobile number and password, posts them with the device IMEI and version
 * code through the shared Volley queue, and routes the user by the reply. The login button calls
 * sendDetail only after local checks and a network check pass. sendDetail's success callback hands
 * the raw body to parseJSONResponse. The parser stores user data, menu and login state through
 * Constant, then shows a blocked or pending dialog that closes the activity, or opens
 * MainActivity. Network errors and unparseable replies both end in the same generic error dialog.
 */
package com.belvilia.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvilia.APIC;
import com.belvilia.Constant;
import com.belvilia.R;
import com.belvilia.menu.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	private EditText etPassword, etMobile ;
	private TextView txtLogin, txtNewUser ;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setTypeface(Constant.font, Typeface.NORMAL);
		// Setting the height directly on the layout params takes effect because this runs before
		// the first layout pass.
		etPassword.getLayoutParams().height = Constant.textBoxSize;

		etMobile = (EditText) findViewById(R.id.etMobile);
		etMobile.setTypeface(Constant.font, Typeface.NORMAL);
		etMobile.getLayoutParams().height = Constant.textBoxSize;
		
		txtLogin = (TextView) findViewById(R.id.txtLogin);
		txtLogin.setTypeface(Constant.font, Typeface.NORMAL);
		txtLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one toast appears; an
				// empty field gives the first message, '98765' (5 characters) the second. Only the
				// length is tested here, not whether the characters are digits.
				if (etMobile.getText().toString().equals(""))
				{
					Toast.makeText(LoginActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();	
				}
				else if (etMobile.getText().toString().length() != 10)
				{
					Toast.makeText(LoginActivity.this, "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();	
				}
				else if (etPassword.getText().toString().equals(""))
				{
					Toast.makeText(LoginActivity.this, "Please Enter the Password", Toast.LENGTH_SHORT).show();	
				}
				else
				{
					// When offline no request is sent and the internet error dialog is shown
					// instead.
					if (Constant.isNetworkAvailable(LoginActivity.this))
						sendDetail(APIC.API_LOGIN);
					else
						Constant.showErrorDialog(LoginActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
				}
			}
		});
		
		txtNewUser = (TextView) findViewById(R.id.txtNewUser);
		txtNewUser.setTypeface(Constant.font, Typeface.NORMAL);
		txtNewUser.setText("Become a Member");
		txtNewUser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing removes the login screen from the back stack; SignupActivity's back
				// handler starts a new LoginActivity in its place.
				Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});
	}

	
	/**
	 * Runs from Volley's success callback on the main thread. The reply must contain 'status', and
	 * on success also 'user_status'. If either is missing, getString throws JSONException and the
	 * generic error dialog appears, after any Constant calls already made.
	 */
	private void parseJSONResponse(String responseString)
	{
		try
		{
			JSONObject responseObj = new JSONObject(responseString);
			if (responseObj.getString("status").equals("success"))
			{
				if (responseObj.has("content")) {
					Constant.setUserDetail(responseObj, LoginActivity.this);
					Constant.getUserDetail(this);
				}
				Constant.setData(responseObj, LoginActivity.this);
				Constant.setMenu(responseString, this);
				// toLowerCase makes the match case-insensitive, so 'Block' also matches; any value
				// other than block or pending counts as an active account.
				if(responseObj.getString("user_status").toLowerCase().equals("block"))
				{
					showBlockedDialog(responseObj.getString("message"));
				}
				else
				{
					if(responseObj.getString("user_status").toLowerCase().equals("pending"))
					{
						showPendingDialog(responseObj.getString("message"));
					}
					else{
						// Only the active branch marks the user as logged in.
						Constant.setLoginDetail(LoginActivity.this, true);
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						LoginActivity.this.finish();
					}	
				}
				// This toast is shown for every success outcome whenever 'message' exists,
				// including alongside the blocked or pending dialog.
				if(responseObj.has("message"))
				{
					Toast.makeText(LoginActivity.this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Both branches show the same dialog; a failure reply without 'message' throws and
				// falls through to the catch block.
				if (responseObj.getString("status").equals("fail")) 
				{
					Constant.showErrorDialog(LoginActivity.this, "Error in Login", responseObj.getString("message"));
				} 
				else {
					Constant.showErrorDialog(LoginActivity.this, "Error in Login", responseObj.getString("message"));
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			Constant.showErrorDialog(LoginActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
		}
	}
	
	/**
	 * Non-cancelable, so back presses and outside taps cannot close it; Exit is the only way out,
	 * and it also finishes the activity.
	 */
	private void showBlockedDialog(String message) {
		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_block);
		dialog.setCancelable(false);

		TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(Constant.font, Typeface.NORMAL);
		txtMessage.setText(message);
		txtMessage.setGravity(Gravity.CENTER);
				
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
		txtTitle.setText("You Are Blocked");

		TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
		txtOkay.setTypeface(Constant.font, Typeface.NORMAL);
		txtOkay.setOnClickListener(new OnClickListener() 
		{	@Override
			public void onClick(View view) {
				dialog.dismiss();
				LoginActivity.this.finish();
			}
		});
		txtOkay.setText("Exit");
		dialog.show();
	}
	
	private void showPendingDialog(String message) {
		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_main);
		dialog.setCancelable(false);

		TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(Constant.font, Typeface.NORMAL);
		txtMessage.setText(message);
		txtMessage.setGravity(Gravity.CENTER);
				
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
		txtTitle.setText("You Are Pending");

		TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
		txtOkay.setTypeface(Constant.font, Typeface.NORMAL);
		txtOkay.setText("Exit");
		txtOkay.setOnClickListener(new OnClickListener() 
		{	@Override
			public void onClick(View view) {
				// finish only schedules the teardown, so the dialog is still dismissed in the same
				// click.
				LoginActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Field values and the IMEI are copied into finals at submit time; getParams runs later on a
	 * Volley worker thread and reads these copies, not the views.
	 */
	private void sendDetail(String apipath) {
		final String mobileNo = etMobile.getText().toString();
		final String password = etPassword.getText().toString();
		final String imeiNo = Constant.imeiNo;
		
		final Dialog dialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		// Whether the spinner can be cancelled comes from Constant; cancelling it does not cancel
		// the queued request.
		dialog.setCancelable(Constant.isDialogCancelable);
		if(dialog.getWindow() != null){
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		}
		dialog.show();
		TextView txtPleaseWait = (TextView) dialog.findViewById(R.id.txtPleaseWait);
		txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
		 
		StringRequest strReq = new StringRequest(Method.POST, apipath, new Response.Listener<String>() {
			
            public void onResponse(String response) {
                // Both callbacks dismiss the spinner first, so it closes whether the request
                // succeeds or fails.
                dialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
 
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
				Constant.showErrorDialog(LoginActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile_no", mobileNo );
				params.put("imei_no", imeiNo );
				params.put("password", password );
				params.put("version_code", Constant.version_code );
				return params;
			}

			@Override
			public String getBodyContentType() {
				// Matches the charset Volley uses by default to encode getParams.
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

		};
		// Initial timeout Volley's default (2.5 s), at most 1 retry, backoff multiplier 1. A retry
		// sends the same POST again.
		strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
		// Each call goes through the app's one request queue.
		RequestQueue queue = Constant.getRequestQueue(this);	
		queue.add(strReq);
	}
}
