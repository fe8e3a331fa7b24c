/*
 * Shows the user's wallet. On view creation it sizes seven icons, styles seven value fields and
 * seven labels, then posts the user id to the wallet endpoint and fills each field from the JSON
 * reply. getWallet shows a blocking progress dialog and queues a form-encoded POST. It hands the
 * reply to parseJSONResponse only while the fragment still has an activity, and pull-to-refresh
 * repeats the same call. The views are kept in fields between onCreateView and the asynchronous
 * reply, so parsing depends on onCreateView having run first. When ad unit ids are loaded, a
 * banner is added and its open and close events set a shared flag in Constant.
 */
package com.belvilia.wallet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belvilia.Constant;
import com.belvilia.R;
import com.belvilia.menu.MainActivity;
import com.belvilia.utils.TextDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {

    /**
     * Value fields filled from the server reply. They are assigned in onCreateView and read later
     * by parseJSONResponse, which relies on that order.
     */
    private TextView txtRefPoints, txtPendingPoints, txtBankPoints, txtAppPoints, txtWelcomePoints, txtYourPoints, txtFriendsPoints;
    /**
     * Icons paired one-to-one with the value fields above, for example imageViewRef with
     * txtRefPoints. Each icon gets a drawable that repeats its field's value.
     */
    private ImageView imageViewRef, imageViewPending, imageViewBank, imageViewApp, imageViewWelcome, imageViewYour, imageViewFriend;

    /**
     * Sets up three things: the placeholder image, the pull-to-refresh handler and, when banner
     * ids are loaded, a banner ad in the adView container.
     */
    private void initAds(View view) {
        ImageView imgAds = (ImageView) view.findViewById(R.id.imageView);
        if (Constant.isAdsClickable) {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout, so the views
            // around it do not move when the flag changes.
            imgAds.setVisibility(View.INVISIBLE);
        } else {
            imgAds.setVisibility(View.VISIBLE);
        }
        imgAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The swipe spinner is switched off at once because getWallet shows its own
                // progress dialog, and nothing else here ever clears the spinner.
                swipeRefreshLayout.setRefreshing(false);

                // Without a network no request is queued. Only the error dialog appears, and the
                // values already on screen stay as they were.
                if (Constant.isNetworkAvailable(getActivity())) {
                    getWallet(APIC.API_WALLET);
                } else {
                    Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });

        // With no banner ids no banner is built. If reading the id at index 4 throws, the catch
        // below prints the trace, and the fragment shows no banner because addView has not run
        // yet.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequestBanner = new AdRequest.Builder().build();

                AdView adViewBanner = new AdView(getActivity());
                adViewBanner.setAdSize(AdSize.BANNER);
                adViewBanner.setAdUnitId(Constant.bannerIds.getString(4));

                // Start loading the ad in the background.
                if (adViewBanner.getAdSize() != null || adViewBanner.getAdUnitId() != null) {
                    adViewBanner.loadAd(adRequestBanner);
                }

                LinearLayout layBanner = (LinearLayout) view.findViewById(R.id.adView);
                layBanner.addView(adViewBanner);

                // The listener keeps Constant.isClickedOnFullScreen in step with the ad's overlay:
                // true while it is open and false once it closes. Other code reads that shared
                // static flag.
                adViewBanner.setAdListener(new AdListener() {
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

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        // Runs before any value is loaded, so the refresh listener and the banner are in place
        // when the first reply arrives.
        initAds(rootView);

        imageViewWelcome = (ImageView) rootView.findViewById(R.id.imageViewWelcome);
        // Each icon becomes a square a fifth of the screen wide. On a 1080-pixel screen that is
        // 216 by 216. Integer division drops the rest, so a 1084-pixel screen also gives 216.
        // Changing the params directly takes effect because the view has not been laid out yet.
        imageViewWelcome.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewWelcome.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewYour = (ImageView) rootView.findViewById(R.id.imageViewYour);
        imageViewYour.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewYour.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewRef = (ImageView) rootView.findViewById(R.id.imageViewRef);
        imageViewRef.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewRef.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewFriend = (ImageView) rootView.findViewById(R.id.imageViewFriend);
        imageViewFriend.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewFriend.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewApp = (ImageView) rootView.findViewById(R.id.imageViewApp);
        imageViewApp.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewApp.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewPending = (ImageView) rootView.findViewById(R.id.imageViewPending);
        imageViewPending.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewPending.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewBank = (ImageView) rootView.findViewById(R.id.imageViewBank);
        imageViewBank.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewBank.getLayoutParams().height = Constant.screenWidth / 5;

        txtRefPoints = (TextView) rootView.findViewById(R.id.txtRefPoints);
        // Every value field and label uses Constant.font in bold, so changing that shared font
        // restyles the whole screen.
        txtRefPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtPendingPoints = (TextView) rootView.findViewById(R.id.txtPendingPoints);
        txtPendingPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtBankPoints = (TextView) rootView.findViewById(R.id.txtBankPoints);
        txtBankPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtAppPoints = (TextView) rootView.findViewById(R.id.txtAppPoints);
        txtAppPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtWelcomePoints = (TextView) rootView.findViewById(R.id.txtWelcomePoints);
        txtWelcomePoints.setTypeface(Constant.font, Typeface.BOLD);

        txtYourPoints = (TextView) rootView.findViewById(R.id.txtYourPoints);
        txtYourPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtFriendsPoints = (TextView) rootView.findViewById(R.id.txtFriendsPoints);
        txtFriendsPoints.setTypeface(Constant.font, Typeface.BOLD);

        TextView lblWelcomePoints = (TextView) rootView.findViewById(R.id.lblWelcomePoints);
        lblWelcomePoints.setTypeface(Constant.font, Typeface.BOLD);
        // Label text is the fixed word plus the income type from Constant; an incomeType of
        // "Coins" gives "Welcome Coins". The label changes wherever that shared value changes.
        lblWelcomePoints.setText("Welcome " + Constant.incomeType);

        TextView lblPendingPoints = (TextView) rootView.findViewById(R.id.lblPendingPoints);
        lblPendingPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblPendingPoints.setText("Pending " + Constant.incomeType);

        TextView lblYourPoints = (TextView) rootView.findViewById(R.id.lblYourPoints);
        lblYourPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblYourPoints.setText("Self " + Constant.incomeType);

        TextView lblFriendsPoints = (TextView) rootView.findViewById(R.id.lblFriendsPoints);
        lblFriendsPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblFriendsPoints.setText("Team " + Constant.incomeType);

        TextView lblBankPoints = (TextView) rootView.findViewById(R.id.lblBankPoints);
        lblBankPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblBankPoints.setText("Total Withdrawal " + Constant.incomeType);

        TextView lblAppPoints = (TextView) rootView.findViewById(R.id.lblAppPoints);
        lblAppPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblAppPoints.setText("Extra Self Earn " + Constant.incomeType);

        TextView lblRefPoints = (TextView) rootView.findViewById(R.id.lblRefPoints);
        lblRefPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblRefPoints.setText("Referral " + Constant.incomeType);

        // The root view must be focusable and hold focus, or it would not receive the key events
        // sent to the listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                }
                // Returning false leaves every key, back included, to the default handling, so
                // back navigation still works.
                return false;
            }
        });

        // The load runs each time the view is created, so returning to this fragment fetches fresh
        // values instead of keeping old ones.
        if (Constant.isNetworkAvailable(getActivity())) {
            getWallet(APIC.API_WALLET);
        } else {
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }

        return rootView;

    }

    /**
     * Reads the reply's "status" field to pick a branch. A reply without "status" throws
     * JSONException and ends in the generic error dialog. Each value key is optional: an absent
     * key leaves that field's earlier text unchanged. Values are shown exactly as the server sent
     * them.
     */
    private void parseJSONResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("status").equals("success")) {

                if (jsonObject.has("total_credit")) {
                    // The total is stored in the shared Constant.balance before MainActivity is
                    // told to refresh its action bar, since that refresh reads the stored value.
                    Constant.balance = jsonObject.getString("total_credit");

                    MainActivity.setActionBarBalance(getActivity());
                }

                if (jsonObject.has("welcome_coin")) {
                    txtWelcomePoints.setText(jsonObject.getString("welcome_coin"));
                    // The welcome and friend icons use rounded rectangles with radius 50. The
                    // other five icons are circles, and all seven use the same colour.
                    TextDrawable drawable = TextDrawable.builder().buildRoundRect(jsonObject.getString("welcome_coin"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA), 50);
                    imageViewWelcome.setImageDrawable(drawable);
                }

                if (jsonObject.has("my_credit")) {
                    txtYourPoints.setText(jsonObject.getString("my_credit"));
                    TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("my_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewYour.setImageDrawable(drawable);
                }

                if (jsonObject.has("referral_credit")) {
                    txtRefPoints.setText(jsonObject.getString("referral_credit"));
                    TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("referral_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewRef.setImageDrawable(drawable);
                }

                if (jsonObject.has("friend_credit")) {
                    txtFriendsPoints.setText(jsonObject.getString("friend_credit"));
                    TextDrawable drawable = TextDrawable.builder().buildRoundRect(jsonObject.getString("friend_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA), 50);
                    imageViewFriend.setImageDrawable(drawable);
                }

                if (jsonObject.has("install_credit")) {
                    txtAppPoints.setText(jsonObject.getString("install_credit"));
                    TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("install_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewApp.setImageDrawable(drawable);
                }


                if (jsonObject.has("total_withdrawal")) {
                    txtBankPoints.setText(jsonObject.getString("total_withdrawal"));
                    TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("total_withdrawal"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewBank.setImageDrawable(drawable);

                }

                if (jsonObject.has("pending_withdrawal")) {
                    txtPendingPoints.setText(jsonObject.getString("pending_withdrawal"));
                    TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("pending_withdrawal"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewPending.setImageDrawable(drawable);
                }

                if (jsonObject.has("message")) {
                    // On success a server "message" appears only as a short toast. This comes
                    // after the values, so the fields are filled even when a message is present.
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (jsonObject.getString("status").equals("fail")) {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(getActivity(), "Response From Server", jsonObject.getString("message"));
                }
            } else {
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(getActivity(), "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also reached when the body is not JSON at all, such as an HTML error page returned
            // with a success code.
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getWallet(String requestUrl) {

        // A full-screen translucent dialog with a custom layout acts as a spinner that blocks the
        // screen. Both listeners dismiss it, so it closes after a reply or an error.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether the user can cancel the spinner comes from the shared
        // Constant.isDialogCancelable. Cancelling it does not stop the request, whose reply is
        // still parsed.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        final TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Dismissal comes before the activity check, so the dialog closes even when the
                // fragment was left while waiting.
                progressDialog.dismiss();

                // A fragment that was left before the answer came has no activity to show it in.
                if (getActivity() != null) {
                    parseJSONResponse(response);
                }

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
                // The request carries only user_id, so the wallet shown is the one for whatever
                // Constant.userId holds when the request is built.
                params.put("user_id", Constant.userId);

                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the form encoding that Volley applies to the map from getParams, so the
                // server reads user_id as a form field.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The first argument is the initial timeout in milliseconds; it and the retry count and
        // backoff multiplier keep Volley's defaults, so a stalled server ends in the error dialog.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every refresh goes through the app's one request queue, so no refresh starts threads of
        // its own.
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(strReq);
    }
}
