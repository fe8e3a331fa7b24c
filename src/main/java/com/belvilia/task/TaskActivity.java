/*
 * Runs one earning task screen for impression, install or video tasks, reports each task's outcome
 * to the server, and refreshes the balance and per-task counters from the reply. onCreate reads
 * the task kind and display name from the launching intent, builds the views, fills two banner
 * slots and posts a first request to the click-config endpoint to load the counters. Impression
 * and install tasks run in ViewTaskActivity and come back through onActivityResult. Video tasks
 * play a rewarded ad whose close callback posts the result directly. Every request shows a
 * blocking progress dialog, posts form fields built from the shared Constant.userId and this
 * screen's name, and hands the reply to a parser that updates Constant.balance, the counters and a
 * message dialog.
 */
package com.belvilia.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvilia.APIC;
import com.belvilia.BR;
import com.belvilia.Constant;
import com.belvilia.R;
import com.belvilia.utils.TextDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-screen state: the task kind chosen by the intent, the status strings last chosen for
 * the server, and two flags that steer the rewarded video flow between tap, reward and close.
 */
public class TaskActivity extends AppCompatActivity {
    /**
     * Total, success and fail counters for each task kind. They start as dash placeholders, and
     * setData replaces a row only when a reply has all three keys for that kind.
     */
    private TextView txtTotalImpression, txtSuccessImpression, txtFailImpression;
    private TextView txtTotalInstall, txtSuccessInstall, txtFailInstall;
    private TextView txtTotalVideo, txtSuccessVideo, txtFailVideo;
    /**
     * Mirrors Constant.balance. Every parser rewrites it before checking the reply's status.
     */
    private TextView txtBalance;
    /**
     * Task kind from the intent extra "task". The start button switches on it and acts only for
     * "impression", "install" or "video"; any other value makes a tap do nothing.
     */
    private String task;
    /**
     * Posted as impression_status. onActivityResult sets it to "1" for a finished task or "0" for
     * a cancelled one just before calling sendImpression. getParams reads the field when Volley
     * builds the body, not when the request is created.
     */
    private String impression_status = "";
    /**
     * Posted as video_status, "1" for watched or "0" for not. It is set both by onActivityResult
     * and by the rewarded ad's close callback.
     */
    private String video_status = "";
    /**
     * isVideoWatched is set by onRewarded and read once on close to choose success or failure.
     * isClickedOnVideo blocks a second ad load while one is pending, and is cleared on reward, on
     * close or when the load fails.
     */
    private boolean isVideoWatched = false,isClickedOnVideo = false;
    /**
     * Display name. It defaults to "Task", is replaced from the intent only when a "task" extra is
     * present, and is posted as the name field of every request this screen sends.
     */
    String name = "Task";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // The name is read only inside the task check, so an intent that carries "name" but no
        // "task" keeps the default "Task".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("task")) {
                task = bundle.getString("task");
                name = bundle.getString("name");
            }
        }

        // All three task layouts are made visible whatever task kind was chosen.
        LinearLayout layoutImpression = (LinearLayout) findViewById(R.id.layoutImpression);
        layoutImpression.setVisibility(View.VISIBLE);

        LinearLayout layoutInstall = (LinearLayout) findViewById(R.id.layoutInstall);
        layoutInstall.setVisibility(View.VISIBLE);

        LinearLayout layoutVideo = (LinearLayout) findViewById(R.id.layoutVideo);
        layoutVideo.setVisibility(View.VISIBLE);

        // The start button is a round text drawable in the primary colour.
        TextDrawable startDrawable = TextDrawable.builder()
                .buildRound("Start", ContextCompat.getColor(this, R.color.colorPrimary));

        ImageView imageViewStart = (ImageView) findViewById(R.id.imageViewStart);
        imageViewStart.setImageDrawable(startDrawable);
        imageViewStart.setVisibility(View.VISIBLE);
        // Sized to a third of the screen width on both sides by integer division; a 1080-pixel
        // wide screen gives a 360 by 360 button.
        imageViewStart.getLayoutParams().width = Constant.screenWidth / 3;
        imageViewStart.getLayoutParams().height = Constant.screenWidth / 3;

        imageViewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Impression and install both open ViewTaskActivity with request code 100, a type
                // extra and the name. The outcome returns through onActivityResult, which decides
                // by the "task" extra of the returned intent rather than by this field.
                switch (task) {

                    case "impression":
                        Intent intentImpression = new Intent(TaskActivity.this, ViewTaskActivity.class);
                        intentImpression.putExtra("type", "impression");
                        intentImpression.putExtra("name", name);

                        startActivityForResult(intentImpression, 100);
                        break;


                    case "install":
                        Intent intentInstall = new Intent(TaskActivity.this, ViewTaskActivity.class);
                        intentInstall.putExtra("type", "install");
                        intentInstall.putExtra("name", name);

                        startActivityForResult(intentInstall, 100);
                        break;

                    case "video":
                        // While a video load is pending, a second tap only shows a toast and
                        // starts no second load. The flag is set before showVideoAds so that taps
                        // arriving during the load are caught.
                        if(isClickedOnVideo) {

                            Toast.makeText(TaskActivity.this,"Please wait, video will load soon",Toast.LENGTH_SHORT).show();
                        }else{
                            isClickedOnVideo = true;

                            showVideoAds();
                        }
                        break;
                }
            }
        });


        TextView txtImpression = (TextView) findViewById(R.id.txtImpression);
        txtImpression.setTypeface(Constant.font, Typeface.BOLD);

        TextView txtInstall = (TextView) findViewById(R.id.txtInstall);
        txtInstall.setTypeface(Constant.font, Typeface.BOLD);

        TextView txtVideo = (TextView) findViewById(R.id.txtVideo);
        txtVideo.setTypeface(Constant.font, Typeface.BOLD);

        txtTotalImpression = (TextView) findViewById(R.id.txtTotalImpression);
        txtTotalImpression.setTypeface(Constant.font, Typeface.BOLD);
        // Each counter cell is one thirteenth of the screen height; a 1920-pixel screen gives 1920
        // / 13 = 147 pixels after integer division.
        txtTotalImpression.getLayoutParams().height = (Constant.screenHeight / 13);
        txtTotalImpression.setText("----");


        txtSuccessImpression = (TextView) findViewById(R.id.txtSuccessImpression);
        txtSuccessImpression.setTypeface(Constant.font, Typeface.BOLD);
        txtSuccessImpression.getLayoutParams().height = (Constant.screenHeight / 13);
        txtSuccessImpression.setText("----");


        txtFailImpression = (TextView) findViewById(R.id.txtFailImpression);
        txtFailImpression.setTypeface(Constant.font, Typeface.BOLD);
        txtFailImpression.getLayoutParams().height = (Constant.screenHeight / 13);
        txtFailImpression.setText("----");


        txtTotalInstall = (TextView) findViewById(R.id.txtTotalInstall);
        txtTotalInstall.setTypeface(Constant.font, Typeface.BOLD);
        txtTotalInstall.getLayoutParams().height = (Constant.screenHeight / 13);
        txtTotalInstall.setText("-----------");


        txtSuccessInstall = (TextView) findViewById(R.id.txtSuccessInstall);
        txtSuccessInstall.setTypeface(Constant.font, Typeface.BOLD);
        txtSuccessInstall.getLayoutParams().height = (Constant.screenHeight / 13);
        txtSuccessInstall.setText("-----------");


        txtFailInstall = (TextView) findViewById(R.id.txtFailInstall);
        txtFailInstall.setTypeface(Constant.font, Typeface.BOLD);
        txtFailInstall.getLayoutParams().height = (Constant.screenHeight / 13);
        txtFailInstall.setText("-----------");


        txtTotalVideo = (TextView) findViewById(R.id.txtTotalVideo);
        txtTotalVideo.setTypeface(Constant.font, Typeface.BOLD);
        txtTotalVideo.getLayoutParams().height = (Constant.screenHeight / 13);
        txtTotalVideo.setText("-----------");


        txtSuccessVideo = (TextView) findViewById(R.id.txtSuccessVideo);
        txtSuccessVideo.setTypeface(Constant.font, Typeface.BOLD);
        txtSuccessVideo.getLayoutParams().height = (Constant.screenHeight / 13);
        txtSuccessVideo.setText("-----------");


        txtFailVideo = (TextView) findViewById(R.id.txtFailVideo);
        txtFailVideo.setTypeface(Constant.font, Typeface.BOLD);
        txtFailVideo.getLayoutParams().height = (Constant.screenHeight / 13);
        txtFailVideo.setText("-----------");


        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // Shows the cached balance at once. It is replaced as soon as any server reply carries a
        // balance key.
        txtBalance.setText(Constant.balance);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText(name);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A tap anywhere on the toolbar closes the screen, not only a tap on the navigation icon
        // below.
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


        // Enables the up arrow, whose taps go to the navigation listener above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //  init ads
        initAds1();
        // The two banner slots are filled independently. An exception in one is caught inside its
        // own method, so it stops neither the other slot nor the data request that follows.
        initAds2();

        //  get data
        getData(APIC.API_CLICK_CONFIG);
    }


    //  init ads
    private void initAds1() {
        // imageView1 is hidden when Constant.isAdsClickable is true and shown otherwise. Setting a
        // click listener makes the view clickable, so while it is visible it takes taps itself and
        // does nothing with them.
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);

        if (Constant.isAdsClickable) {
            imageView1.setVisibility(View.INVISIBLE);
        } else {
            imageView1.setVisibility(View.VISIBLE);
        }

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Banner unit ids are read from Constant.bannerIds by position: this slot uses index 1 and
        // the second slot uses index 2. A missing index throws JSONException before addView, so
        // the catch prints it and this slot stays empty.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                AdView adView1 = new AdView(this);
                adView1.setAdSize(AdSize.BANNER);
                adView1.setAdUnitId(Constant.bannerIds.getString(1));

                if (adView1.getAdSize() != null || adView1.getAdUnitId() != null) {
                    adView1.loadAd(adRequest);
                }

                LinearLayout adview = (LinearLayout) findViewById(R.id.adView1);
                adview.addView(adView1);

                // Sets the shared Constant.isClickedOnFullScreen flag to true when the banner
                // opens its overlay and back to false when the overlay closes.
                adView1.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }


                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Mirrors initAds1 for the second slot, using imageView2, the adView2 container and banner id
     * index 2.
     */
    private void initAds2() {
        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

        if (Constant.isAdsClickable) {
            imageView2.setVisibility(View.INVISIBLE);
        } else {
            imageView2.setVisibility(View.VISIBLE);
        }

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                AdView adView2 = new AdView(this);
                adView2.setAdSize(AdSize.BANNER);
                adView2.setAdUnitId(Constant.bannerIds.getString(2));

                if (adView2.getAdSize() != null || adView2.getAdUnitId() != null) {
                    adView2.loadAd(adRequest);
                }

                LinearLayout adview = (LinearLayout) findViewById(R.id.adView2);
                adview.addView(adView2);

                adView2.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }


                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    //	parse JSON response
    private void parseDataResponse(String response) {
        // The balance is updated first, even when the status is not success, and a missing balance
        // key keeps the cached value. The counters change only on success, while a message key
        // shows a dialog whatever the status. Any exception, including one from a missing status
        // key, shows the internet error dialog.
        try {
            JSONObject object = new JSONObject(response);

            //  parse user all balance
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            //  parse success or not
            if (object.getString("status").equals("success")) {
                //  set data to textView
                setData(object);
            }

            //	Display dialog
            if (object.has("message")) {
                showDialog(TaskActivity.this, object.getString("message"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }


    //	parse JSON response
    private void parseImpressionResponse(String response) {
        // Follows the same steps as parseDataResponse for impression replies. Only JSONException
        // is caught here, and it shows the exception error dialog instead of the internet one.
        try {
            JSONObject object = new JSONObject(response);

            //  parse user all balance
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);


            //  parse success or not
            if (object.getString("status").equals("success")) {
                //  set data to textView
                setData(object);
            }


            //	Display dialog
            if (object.has("message")) {
                showDialog(TaskActivity.this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    //	parse JSON response
    private void parseVideoResponse(String response) {
        // Follows the same steps for video replies from sendVideo, and maps a JSONException to the
        // exception error dialog.
        try {
            JSONObject object = new JSONObject(response);

            //  parse user all balance
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);


            //  parse success or not
            if (object.getString("status").equals("success")) {
                //  set data to textView
                setData(object);
            }


            //	Display dialog
            if (object.has("message")) {
                showDialog(TaskActivity.this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }


    //	parse JSON response
    private void parseClickResponse(String response) {
        // Follows the same steps for replies to sendClickInfo. A JSONException shows a fixed
        // "Error" / "Internal Server Error" dialog instead of the Constant texts.
        try {
            JSONObject object = new JSONObject(response);

            //  parse user all balance
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            //  parse success or not
            if (object.getString("status").equals("success")) {
                //  set data to textView
                setData(object);
            }

            //	Display dialog
            if (object.has("message")) {
                showDialog(TaskActivity.this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, "Error", "Internal Server Error");
        }
    }


    //  get data from server
    private void getData(final String REQUEST_URL) {
        // A full-screen translucent dialog blocks the screen until the reply or the error arrives.
        // Whether the back key can dismiss it early comes from Constant.isDialogCancelable.
        final Dialog progressDialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);


        //	API call
        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed on both the success and the error path before anything
                // else runs, so a thrown parse error cannot leave the screen blocked.
                progressDialog.dismiss();
                parseDataResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network failures and server error statuses end here and show the exception error
                // dialog; the counters keep their current text.
                Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posts only user_id and name. The content type below matches the form encoding
                // that Volley uses for getParams.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };


        // Adding request to volley request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        // The retry policy above uses Volley's default timeout with one retry and backoff
        // multiplier 1. The retry timeout is the previous one plus previous × 1, so 2500 ms
        // becomes 5000 ms for the second and last attempt.
        RequestQueue queue = Constant.getRequestQueue(TaskActivity.this);

        queue.add(strReq);
    }


    //  send impression successful or not
    private void sendImpression(final String REQUEST_URL) {
        // Reports the outcome of an impression task using the same blocking dialog pattern as
        // getData.
        final Dialog progressDialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);


        //	API call
        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseImpressionResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                // impression_status and wifi_status are read here when Volley builds the body,
                // after onActivityResult has set the status.
                params.put("impression_status", impression_status);
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };


        // Adding request to volley request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // A zero timeout with one retry: the backoff adds 0 × 1, so the retry also runs with a
        // timeout of 0.
        RequestQueue queue = Constant.getRequestQueue(TaskActivity.this);

        queue.add(strReq);
    }


    //  send video successful or not
    private void sendVideo(final String REQUEST_URL) {
        // Reports whether a video was watched. It is called from onActivityResult and from the
        // rewarded ad's close callback, and its reply goes to parseVideoResponse.
        final Dialog progressDialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);


        //	API call
        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseVideoResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                // video_status is read at send time, so it carries whichever value was set last
                // before Volley builds the body.
                params.put("video_status", video_status);
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };


        // Adding request to volley request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        RequestQueue queue = Constant.getRequestQueue(TaskActivity.this);

        queue.add(strReq);
    }

    /**
     * Reports an install task that ended without a successful install. click_status is always "0"
     * and package_name is the fixed string "invalid", and the reply goes to parseClickResponse.
     */
    private void sendClickInfo(final String REQUEST_URL) {
        final Dialog progressDialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);


        //	API call
        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseClickResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Unlike the other requests, errors here show a fixed "Error" / "Internal Server
                // Error" dialog.
                Constant.showErrorDialog(TaskActivity.this, "Error", "Internal Server Error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("click_status", "0");
                params.put("name", name);
                params.put("package_name", "invalid");
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };


        // Adding request to volley request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        RequestQueue queue = Constant.getRequestQueue(TaskActivity.this);

        queue.add(strReq);
    }

    //  set data to textView
    private void setData(JSONObject object) {
        // Each task's three counters change as a group, and only when all three keys are present.
        // For example, a reply with totalVideo 5 and successVideo 4 but no failVideo leaves every
        // video cell as it was, while the impression and install rows may still update. Numeric
        // values are shown through getString as their text form.
        try {
            if (object.has("totalImpression") && object.has("successImpression") && object.has("failImpression")) {
                txtTotalImpression.setText(object.getString("totalImpression"));
                txtSuccessImpression.setText(object.getString("successImpression"));
                txtFailImpression.setText(object.getString("failImpression"));
            }

            if (object.has("totalInstall") && object.has("successInstall") && object.has("failInstall")) {
                txtTotalInstall.setText(object.getString("totalInstall"));
                txtSuccessInstall.setText(object.getString("successInstall"));
                txtFailInstall.setText(object.getString("failInstall"));
            }

            if (object.has("totalVideo") && object.has("successVideo") && object.has("failVideo")) {
                txtTotalVideo.setText(object.getString("totalVideo"));
                txtSuccessVideo.setText(object.getString("successVideo"));
                txtFailVideo.setText(object.getString("failVideo"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK marks the returned task as done and RESULT_CANCELED marks it as failed. The
        // "task" extra of the returned intent chooses which report is sent, so more than one block
        // can run only if that extra matches more than one name.
        if (resultCode == RESULT_OK) {

            if(data.getStringExtra("task").equals("impression")) {
                impression_status = "1";
                sendImpression(APIC.API_IMPRESSION);
            }


            // A video result arriving here uses the same endpoint and field as the rewarded ad
            // close callback.
            if(data.getStringExtra("task").equals("video")) {
                video_status = "1";
                sendVideo(APIC.API_VIDEO_TASK);
            }

            // For a finished install, BR.isSuccessfulInstall decides between reporting a failed
            // click and simply reloading the counters from the click-config endpoint.
            if(data.getStringExtra("task").equals("install")){
                if(!BR.isSuccessfulInstall) {
                    //sent click info to server
                    sendClickInfo(APIC.API_ADs_APP);
                }else {
                    getData(APIC.API_CLICK_CONFIG);
                }
            }

        } else if (resultCode == RESULT_CANCELED) {

            // A cancelled result sends a "0" status for impressions and videos. A cancelled
            // install sends nothing.
            if(data.getStringExtra("task").equals("impression")) {
                impression_status = "0";
                sendImpression(APIC.API_IMPRESSION);
            }

            if(data.getStringExtra("task").equals("video")) {
                video_status = "0";
                sendVideo(APIC.API_VIDEO_TASK);
            }

        }
    }


    /**
     * Shows a message dialog titled "Response" that cannot be cancelled, so Okay is the only way
     * out. Okay first calls Constant.ShowFullScreenAds with argument 0 and then dismisses the
     * dialog. Any exception while building the dialog is printed and no dialog appears.
     */
    private void showDialog(Context mContext, String message) {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);


            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(Constant.font, Typeface.BOLD);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);

            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Constant.font, Typeface.BOLD);
            txtTitle.setText("Response");

            TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Constant.font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The full-screen ad call runs before dismiss, so it starts while this dialog
                    // is still showing.
                    Constant.ShowFullScreenAds(TaskActivity.this, 0);

                    dialog.dismiss();
                }
            });


            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a rewarded video with the first id in Constant.videoIds and shows it once it loads.
     * The result is reported from the close callback, not from the reward callback. The instance
     * comes from MobileAds.getRewardedVideoAdInstance, and a fresh listener is set on it on every
     * call.
     */
    private void showVideoAds()
    {
        try {
            final RewardedVideoAd mAd = MobileAds.getRewardedVideoAdInstance(this);

            // A missing or non-string entry at index 0 throws JSONException, which the catch at
            // the end prints without loading anything.
            mAd.loadAd(Constant.videoIds.getString(0), new AdRequest.Builder().build());

            mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // isLoaded is checked again before show, so show runs only on a loaded ad.
                    if (mAd.isLoaded()) {
                        mAd.show();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                    // Closing the ad always sends a report. It is a success if onRewarded fired
                    // before the close and a failure otherwise; a user who closes the ad before
                    // any reward sends video_status "0". isVideoWatched is reset here so the next
                    // ad starts unwatched.
                    if(isVideoWatched){
                        isVideoWatched = false;
                        video_status = "1";
                        sendVideo(APIC.API_VIDEO_TASK);
                    }else {
                        video_status = "0";
                        sendVideo(APIC.API_VIDEO_TASK);
                    }

                    // Clearing the flag lets the next tap on the start button load a new ad.
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Only records the reward and unlocks the button. The report waits until
                    // onRewardedVideoAdClosed.
                    isVideoWatched = true;
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // A failed load sends no report. It only lets the start button start another
                    // load.
                    isClickedOnVideo = false;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
