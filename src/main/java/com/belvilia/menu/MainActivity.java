/*
 * Runs the app's main screen: a toolbar with the user's email, PIN and balance, and a navigation
 * drawer whose entries come from Constant.menuItems.menu. Each drawer tap goes to displayView,
 * which does one of four things: swaps a fragment into container_body, starts another activity,
 * fetches a share message over the network, or logs out. onCreate must call Init before building
 * its views, because Init loads the typefaces and the screen width those views use. The static
 * txtTitle and txtTotalUser let other code update the toolbar through setActionbarTitle and
 * setActionBarBalance. When either static flag isTaskCompleted or isDownloadCompleted is set,
 * onActivityResult switches back to the wallet screen and clears both flags.
 */
package com.belvilia.menu;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.belvilia.FD;
import com.belvilia.R;
import com.belvilia.faq.FAQFragment;
import com.belvilia.login.LoginActivity;
import com.belvilia.network.NetworkFragment;
import com.belvilia.notification.NotificationFragment;
import com.belvilia.permissionhelper.ActivityManagePermission;
import com.belvilia.redeem.TransferPointDetailActivity;
import com.belvilia.support.SupportActivity;
import com.belvilia.task.TaskActivity;
import com.belvilia.wallet.WalletFragment;
import com.belvilia.wallpaper.WallpaperFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered in onCreate as the drawer's listener, so FD reports drawer taps back through
 * onDrawerItemSelected.
 */
public class MainActivity extends ActivityManagePermission implements FD.FragmentDrawerListener {

    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Assigned in onCreate; setActionbarTitle dereferences it, so it may only be called after this
     * activity has been created.
     */
    public static TextView txtTitle = null;
    private TextView txtName;
    public static TextView txtTotalUser;
    private TextView txtPin;
    /**
     * Read and reset in onActivityResult; while either flag is true, the next returned result
     * reloads the wallet screen.
     */
    public static boolean isTaskCompleted = false;
    public static boolean isDownloadCompleted = false;

    public static void setActionbarTitle(String actionbarTitle) {
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
        txtTitle.setText(actionbarTitle);
    }

    /**
     * Builds the text from the rupee_symbol string resource, a space, then Constant.balance, so it
     * shows whatever balance was last stored there.
     */
    public static void setActionBarBalance(Context context) {
        txtTotalUser.setTypeface(Constant.font, Typeface.NORMAL);
        txtTotalUser.setText(context.getString(R.string.rupee_symbol) + " " + Constant.balance);
    }

    /**
     * Runs after every activity this screen started returns, whatever the requestCode or
     * resultCode. It refreshes the name, the balance and the status colour first, so changes made
     * in the child screen show up. Any exception is printed and swallowed, so a failed refresh
     * never crashes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // After a result, this label shows userName, whereas onCreate fills it with email.
            txtName.setText(Constant.userName + " (" + Constant.myPin + ")");
            setActionBarBalance(MainActivity.this);

            setStatus();

            if (isTaskCompleted || isDownloadCompleted) {

                Fragment newFragment = new WalletFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();


                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, newFragment);
                fragmentTransaction.commit();

                // The title is taken from menu entry 0, whatever that entry is, not from the
                // wallet entry itself.
                setActionbarTitle(Constant.menuItems.menu.get(0).name);
                setActionBarBalance(MainActivity.this);
                // Both flags are cleared here so a later, unrelated result does not reload the
                // wallet again.
                isTaskCompleted = false;
                isDownloadCompleted = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Colours the PIN label red when Constant.status equals "block" in any letter case, and green
     * for any other status. Both block branches set the same red, so whether block_reason is empty
     * does not change the result.
     */
    private void setStatus() {
        if (Constant.status.toLowerCase().equals("block")) {
            if (TextUtils.isEmpty(Constant.block_reason)) {
                txtPin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorRed));
            } else {
                txtPin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorRed));
            }
        } else {
            txtPin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorGreen));
        }

    }

    /**
     * The order matters: Init fills Constant.font and Constant.screenWidth before any view reads
     * them, and txtPin must be found before setStatus colours it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Init();
        txtPin = (TextView) findViewById(R.id.txtPin);
        txtPin.setTypeface(Constant.font, Typeface.BOLD);
        txtPin.setText(Constant.email + "( " + Constant.myPin + " )");
        // The label is one twelfth of the screen width tall; for example, a 1080 px wide screen
        // gives 90 px.
        txtPin.getLayoutParams().height = Constant.screenWidth / 12;
        setStatus();
        txtTotalUser = (TextView) findViewById(R.id.txtTotalUser);
        txtTotalUser.setTypeface(Constant.font, Typeface.BOLD);
        // Left blank here; the balance first appears when displayView(0) loads a fragment and
        // calls setActionBarBalance.
        txtTotalUser.setText("");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.BOLD);
        txtName.setSingleLine(true);
        // The marquee ellipsize set below only scrolls while the view is selected and single-line.
        txtName.setSelected(true);
        txtName.bringToFront();
        txtName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtName.setText(Constant.email + " (" + Constant.myPin + ")");

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // The drawer fragment is declared in the layout. setUp ties it to the DrawerLayout and
        // toolbar, and the listener sends taps back to onDrawerItemSelected.
        FD drawerFragment = (FD) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);


        // On launch the screen opens whatever menu entry 0 maps to; for an activity-type key,
        // nothing fills the container.
        displayView(0);


    }


    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Branches on each entry's menu key, not its display name; position must be a valid index into
     * Constant.menuItems.menu. A key that matches no branch opens nothing, but the back stack is
     * still cleared.
     */
    private void displayView(int position) {
        Intent intent = null;
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        // Every entry except "rate" first asks Constant to show a full-screen ad.
        if (!Constant.menuItems.menu.get(position).menu.equals("rate")) {
            Constant.ShowFullScreenAds(this, 0);
        }
        if (Constant.menuItems.menu.get(position).menu.equals("home")) {
            fragment = new WallpaperFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("international")) {
            intent = new Intent(MainActivity.this, TransferPointDetailActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("type", "international");
            startActivity(intent);
        } else if (Constant.menuItems.menu.get(position).menu.equals("domestic")) {
            intent = new Intent(MainActivity.this, TransferPointDetailActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("type", "domestic");
            startActivity(intent);
        } else if (Constant.menuItems.menu.get(position).menu.equals("wallet")) {
            fragment = new WalletFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("my_team")) {
            fragment = new NetworkFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("support")) {
            intent = new Intent(MainActivity.this, SupportActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            startActivity(intent);
        } else if (Constant.menuItems.menu.get(position).menu.equals("faq")) {
            fragment = new FAQFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("notification")) {
            fragment = new NotificationFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("share")) {

            // Only starts the request; the share chooser opens later, from parseJSONResponse.
            getShareMessage(APIC.API_SHARE_MESSAGE);

        } else if (Constant.menuItems.menu.get(position).menu.equals("rate")) {
            try {
                // Opens the Play Store page for this app's own package; if no app can handle the
                // link, the exception is printed and nothing else happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (Constant.menuItems.menu.get(position).menu.equals("task")) {
            intent = new Intent(MainActivity.this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "both");
            // All four task entries use request code 101. onActivityResult does not check the
            // code, so any returning activity triggers the same refresh.
            startActivityForResult(intent, 101);
        } else if (Constant.menuItems.menu.get(position).menu.equals("impression")) {
            intent = new Intent(MainActivity.this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "impression");
            startActivityForResult(intent, 101);


        } else if (Constant.menuItems.menu.get(position).menu.equals("install")) {
            intent = new Intent(MainActivity.this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "install");
            startActivityForResult(intent, 101);


        } else if (Constant.menuItems.menu.get(position).menu.equals("reward_video")) {
            intent = new Intent(MainActivity.this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "video");
            startActivityForResult(intent, 101);
        } else if (Constant.menuItems.menu.get(position).menu.equals("logout")) {
            // Clears the stored user details, then finishes this screen so back does not return to
            // it.
            Constant.removeUserDetail(MainActivity.this);
            Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intentLogin);
            finish();
        }


        // popBackStack is asynchronous, so the entry count stays the same during the loop and one
        // pop is queued for each entry that existed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }
        }

        // Only fragment entries change the toolbar title and balance; activity launches, share,
        // rate and logout leave the toolbar as it was.
        if (fragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();


            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
            setActionbarTitle(title);
            setActionBarBalance(MainActivity.this);
        }
    }

    /**
     * Back first closes an open drawer, through the drawer layout that FD holds statically; only
     * when the drawer is closed does it go on to the exit check.
     */
    @Override
    public void onBackPressed() {
        if (FD.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            FD.mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            appExit();

        }
    }


    // Exits only on a second back press within two seconds
    protected void appExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT);
            toast.show();
            // The Handler posts to the main thread; when the delay ends, the flag clears, so a
            // later single press only shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Loads the stored user into Constant and caches the typefaces and screen size for every view
     * built afterwards. textBoxSize is the screen height divided by 14 using integer division; for
     * example, 1920 px gives 137.
     */
    private void Init() {

        Constant.getUserDetail(MainActivity.this);
        Constant.font = Typeface.createFromAsset(getAssets(), Constant.fontName);
        Constant.fontDigital = Typeface.createFromAsset(getAssets(), Constant.fontNameDigital);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        Constant.screenWidth = displayMetrics.widthPixels;
        Constant.screenHeight = displayMetrics.heightPixels;
        Constant.textBoxSize = displayMetrics.heightPixels / 14;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device ID is read only when READ_PHONE_STATE is already granted; otherwise
            // Constant.imeiNo keeps its previous value.
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Constant.imeiNo = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with a "status" field. The share chooser opens only when status is
     * "success" and a "message" is present; any other status, or success without a message, does
     * nothing. Bad JSON or a missing "status" throws, which shows the generic error dialog.
     */
    private void parseJSONResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);

            String status = responseObj.getString("status");
            if (status.equals("success")) {
                if (responseObj.has("message")) {
                    String shareMessage = responseObj.getString("message");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Via");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Shows a full-screen translucent progress dialog, then POSTs the user_id to url. Both the
     * success path and the error path dismiss the dialog before doing anything else.
     */
    private void getShareMessage(String url) {
        final Dialog progressDialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether the user can dismiss the wait dialog depends on the shared
        // Constant.isDialogCancelable setting.
        progressDialog.setCancelable(Constant.isDialogCancelable);

        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // fails and shows an error dialog instead.
                        progressDialog.dismiss();
                        parseJSONResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {


            // Volley form-encodes these params into the POST body, matching the content type
            // declared below.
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

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every share request goes through the app's one request queue.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(strReq);
    }
}
