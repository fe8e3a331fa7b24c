/*
 * Registration screen: checks name, mobile, password, confirmation and the terms box, then posts
 * them with referral code, IMEI and version code through the shared Volley queue. The reply is
 * handled like the login reply, with user data, menu and login flag stored through Constant. A
 * blocked account then gets an exit dialog, and a pending one is sent back to LoginActivity with
 * the flag cleared. Any other status opens MainActivity. Back navigation always returns to a new
 * LoginActivity.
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
import android.widget.CheckBox;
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

public class SignupActivity extends Activity {

	private EditText etUserName, etMobile, etPassword, etConfirmPassword, etReferral;
	private CheckBox chkTermsAndCondition; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		

		chkTermsAndCondition = (CheckBox) findViewById(R.id.chkTermsAndCondition);
		chkTermsAndCondition.setTypeface(Constant.font, Typeface.NORMAL);
		
		TextView txtTerms = (TextView) findViewById(R.id.txtTerms);
		txtTerms.setTypeface(Constant.font, Typeface.NORMAL);
		
		// The referral field is never validated and is sent even when empty.
		etReferral = (EditText) findViewById(R.id.etReferral);
		etReferral.setTypeface(Constant.font, Typeface.NORMAL);
		etReferral.getLayoutParams().height = Constant.textBoxSize;
		
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserName.setTypeface(Constant.font, Typeface.NORMAL);
		etUserName.getLayoutParams().height = Constant.textBoxSize;
		
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		etConfirmPassword.setTypeface(Constant.font, Typeface.NORMAL);
		etConfirmPassword.getLayoutParams().height = Constant.textBoxSize;
		
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setTypeface(Constant.font, Typeface.NORMAL);
		etPassword.getLayoutParams().height = Constant.textBoxSize;
		
		etMobile = (EditText) findViewById(R.id.etMobile);
		etMobile.setTypeface(Constant.font, Typeface.NORMAL);
		etMobile.getLayoutParams().height = Constant.textBoxSize;
		
		TextView txtRegistration = (TextView) findViewById(R.id.txtRegistration);
		txtRegistration.setTypeface(Constant.font, Typeface.NORMAL);
		txtRegistration.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation stops at the first failing rule, so the order decides which message
				// shows. For example, password 'abc12' with confirmation 'abc123' fails the
				// six-character rule before the match rule is reached. The match test is exact and
				// case-sensitive.
				if (etUserName.getText().toString().equals(""))
				{
					Toast.makeText(SignupActivity.this, "Please Enter the User Name", Toast.LENGTH_SHORT).show();
				}
				else if (etMobile.getText().toString().equals(""))
				{
					Toast.makeText(SignupActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();	
				}
				else if (etMobile.getText().toString().length() != 10)
				{
					Toast.makeText(SignupActivity.this, "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();	
				}
				else if (etPassword.getText().toString().equals(""))
				{
					Toast.makeText(SignupActivity.this, "Please Enter the Password", Toast.LENGTH_SHORT).show();	
				}
				else if (etPassword.getText().toString().length() < 6)
				{
					// Six characters minimum, with no upper limit and no rule on content.
					Toast.makeText(SignupActivity.this, "Password Should be minimum 6 Character", Toast.LENGTH_SHORT).show();	
				}
				else if (etConfirmPassword.getText().toString().equals(""))
				{
					Toast.makeText(SignupActivity.this, "Please Enter the Confirm Password", Toast.LENGTH_SHORT).show();	
				}
				else if (!etConfirmPassword.getText().toString().equals(etPassword.getText().toString()))
				{
					Toast.makeText(SignupActivity.this, "Password Do Not Match", Toast.LENGTH_SHORT).show();
				}
				else if (!chkTermsAndCondition.isChecked())
				{
					Toast.makeText(SignupActivity.this, "Please Read the Terms and Condition and Accept the Term and Condition", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					// A request is sent only when every check passes and a network is available.
					if (Constant.isNetworkAvailable(SignupActivity.this))
						sendDetail(APIC.API_SIGN_UP);
					else
						Constant.showErrorDialog(SignupActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
				}
			}
			
		});
	}
	
	/**
	 * Back leads to a new LoginActivity, because the login screen finished itself when it opened
	 * this one.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
		startActivity(intent);
		SignupActivity.this.finish();
		super.onBackPressed();
	}
	
	/**
	 * Same rules as the login parser: 'status' must exist, and on success 'user_status' as well.
	 * Otherwise getString throws and the generic error dialog appears, after any Constant calls
	 * already made.
	 */
	private void parseResponse(String responseString)
	{
		try
		{
			JSONObject responseObj = new JSONObject(responseString);
			if (responseObj.getString("status").equals("success"))
			{
				if (responseObj.has("content")) {
					Constant.setUserDetail(responseObj, SignupActivity.this);
					Constant.getUserDetail(this);
				}
				Constant.setData(responseObj, SignupActivity.this);
				// setMenu receives the raw reply text rather than the parsed object.
				Constant.setMenu(responseString, this);
				if(responseObj.getString("user_status").toLowerCase().equals("block"))
				{
					showBlockedDialog(responseObj.getString("message"));
				}
				else 
				{
					// Unlike the login flow, a pending account gets no dialog here; it is stored
					// as not logged in and returned to the login screen.
					if(responseObj.getString("user_status").toLowerCase().equals("pending"))
					{
						Constant.setLoginDetail(SignupActivity.this, false);
						Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
						startActivity(intent);
						SignupActivity.this.finish();
					}
					else{
						Constant.setLoginDetail(SignupActivity.this, true);
						Intent intent = new Intent(SignupActivity.this, MainActivity.class);
						startActivity(intent);
						SignupActivity.this.finish();
					}
				}
				// Shown after any of the three success outcomes whenever 'message' exists.
				if(responseObj.has("message"))
				{
					Toast.makeText(SignupActivity.this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				// Both branches behave alike; a failure reply without 'message' shows no dialog at
				// all, unlike the login parser.
				if (responseObj.getString("status").equals("fail")) {
					if(responseObj.has("message"))
						Constant.showErrorDialog(SignupActivity.this, "Error in Registration", responseObj.getString("message"));
				} else {
					if(responseObj.has("message"))
						Constant.showErrorDialog(SignupActivity.this, "Error in Registration", responseObj.getString("message"));
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			Constant.showErrorDialog(SignupActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
		}
	}
	
	/**
	 * Non-cancelable with a transparent window background; Exit dismisses it and finishes the
	 * activity.
	 */
	private void showBlockedDialog(String message) {
		final Dialog dialog = new Dialog(SignupActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_block);
		if(dialog.getWindow() != null){
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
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
		{
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				SignupActivity.this.finish();
			}
		});
		txtOkay.setText("Exit");
		dialog.show();
	}
	
	/**
	 * Values are copied into finals at submit time, because Volley calls getParams later on its
	 * own thread. The confirmation field is only checked locally and is never sent.
	 */
	private void sendDetail(String apipath) {
		final String referralCode = etReferral.getText().toString();
		final String mobileNo = etMobile.getText().toString();
		final String userName = etUserName.getText().toString();
		final String password = etPassword.getText().toString();
		final String imeiNo = Constant.imeiNo;
		
		final Dialog dialog = new Dialog(SignupActivity.this, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		// Cancelling the spinner, if Constant allows it, leaves the queued request running.
		dialog.setCancelable(Constant.isDialogCancelable);
		if(dialog.getWindow() != null){
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		}
		dialog.show();
		TextView txtPleaseWait = (TextView) dialog.findViewById(R.id.txtPleaseWait);
		txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
		 
		StringRequest strReq = new StringRequest(Method.POST, apipath, new Response.Listener<String>() {
			
            public void onResponse(String response) {
                // The spinner is dismissed before parsing, so any dialog that parsing opens is not
                // covered by it.
                dialog.dismiss();
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
 
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
				Constant.showErrorDialog(SignupActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("referral_code", referralCode );
				params.put("username", userName );
				params.put("password", password );
				params.put("imei_no", imeiNo );
				params.put("mobile_no", mobileNo );
				params.put("version_code", Constant.version_code );
				return params;
			}

			@Override
			public String getBodyContentType() {
				// Matches the charset Volley uses by default to encode getParams.
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

		};
		// Initial timeout 0 ms, at most 1 retry, backoff multiplier 1, so a retry also gets 0 ms.
		// Volley passes the timeout to its HTTP stack; with HttpURLConnection a zero timeout means
		// no limit.
		strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
		// Each submission goes through the app's one request queue.
		RequestQueue queue = Constant.getRequestQueue(this);	
		queue.add(strReq);
	}
}
