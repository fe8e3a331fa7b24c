/*
 * Serves as the app's shared global state and helper toolbox. Static fields hold the logged-in
 * user, server-supplied settings, ad unit ids and UI metrics that activities and BR read directly.
 * Server JSON enters through setUserDetail (profile, written to preferences), setData (settings
 * and ad ids, kept in memory and partly saved) and setMenu (Gson). getUserDetail later reloads the
 * profile into the static fields. The remaining helpers cover SharedPreferences login and timer
 * state, network checks, the error dialogs, banner and interstitial loading, a single Volley
 * queue, and AES encryption with a fixed key.
 */
package com.belvilia;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belvilia.menu.MenuItems;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are static and mutable, so every activity and receiver in the process sees and
 * changes the same values. They reset to these defaults whenever the process starts.
 */
public class Constant {
    public static Typeface font;
    public static String fontName = "font/jsr.ttf";
    public static Typeface fontDigital;
    public static String fontNameDigital = "font/Digital.ttf";
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Filled by BR.Init as one twelfth of the screen height; 0 until some code sets it.
     */
    public static int textBoxSize;

    /**
     * Loaded from the UserPref file by getUserDetail; they stay empty strings until that runs or
     * when no user is stored.
     */
    public static String userId = "";
    public static String userName = "";
    public static String mobileNo = "";
    public static String referralCode = "";
    public static String imeiNo = "";
    public static String email = "";
    public static String version_code = "";
    public static String myPin = "";

    public static String internetErrorMessage = "Internet Connection Is Not Working";
    public static String internetErrorTitle = "Internet Connection Error";
    public static String exceptionErrorMessage = "Failed to get Response from the Server.";
    public static String exceptionErrorTitle = "Response from Server";


    /**
     * UserLoginPref and UserPref name two separate preference files. The first holds only the
     * loggedIn flag; the second holds the profile under the key names below.
     */
    public static String UserLoginPref = "userLoginPref";
    public static String loggedInPref = "loggedIn";
    public static String UserPref = "userPref";
    public static String userIdKey = "userIdKey";
    public static String userNameKey = "userNameKey";
    public static String mobileNoKey = "mobileNoKey";
    public static String referralCodeKey = "referralCodeKey";
    public static String imeiNoKey = "imeiNoKey";
    public static String emailNoKey = "emailNoKey";
    public static String mypinNoKey = "mypinNoKey";

    /**
     * Ad unit ids indexed by position. setData replaces these arrays with null when the server
     * reply lacks the matching key, after which ShowAds and ShowFullScreenAds hit an exception
     * that their own catch blocks absorb.
     */
    public static JSONArray bannerIds = new JSONArray();
    public static JSONArray fullScreenIds = new JSONArray();
    public static JSONArray nativeIds = new JSONArray();
    public static JSONArray videoIds = new JSONArray();
    public static String mainMessage = "Welcome";
    public static boolean isDialogCancelable = false;

    public static boolean isAdsClickable = false;
    public static String balance = "0";
    public static String status = "active";
    public static String block_reason = "";
    /**
     * Replaced by each ShowFullScreenAds call, so only the most recent interstitial is reachable
     * here.
     */
    public static InterstitialAd interstitial;
    private static RequestQueue requestQueue;
    /**
     * True from the moment an interstitial opens until it closes or fails to load.
     */
    public static boolean isClickedOnFullScreen = false;
    public static String incomeType = "Coin";
    public static MenuItems menuItems = new MenuItems();
    public static String ads_image = "", ads_link = "";
    public static boolean customAdsStatus = false;

    /**
     * Clears the whole UserPref file first, so no key from a previous user survives. It then
     * stores seven profile values from the reply's "content" object, using "" for any missing
     * field. A missing "content" object throws JSONException before anything is written. The write
     * goes through apply, so it is asynchronous, and the static fields stay unchanged until
     * getUserDetail is called.
     */
    public static void setUserDetail(JSONObject responseObj, Context context) throws JSONException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        JSONObject dataObject = responseObj.getJSONObject("content");

        String strUserId = dataObject.has("id") ? dataObject.getString("id") : "";
        String strUserName = dataObject.has("name") ? dataObject.getString("name") : "";
        String strReferralCode = dataObject.has("referral_code") ? dataObject.getString("referral_code") : "";
        String strMobileNo = dataObject.has("mobile_no") ? dataObject.getString("mobile_no") : "";
        String strEmail = dataObject.has("email") ? dataObject.getString("email") : "";
        String strIMEINo = dataObject.has("imei_no") ? dataObject.getString("imei_no") : "";
        String strZipCode = dataObject.has("zipcode") ? dataObject.getString("zipcode") : "";
        String strCity = dataObject.has("city") ? dataObject.getString("city") : "";
        String strState = dataObject.has("state") ? dataObject.getString("state") : "";
        String strAddress = dataObject.has("address") ? dataObject.getString("address") : "";
        String strMyPin = dataObject.has("my_pin") ? dataObject.getString("my_pin") : "";

        editor.putString(userIdKey, strUserId);
        editor.putString(userNameKey, strUserName);
        editor.putString(referralCodeKey, strReferralCode);
        editor.putString(mobileNoKey, strMobileNo);
        editor.putString(emailNoKey, strEmail);
        editor.putString(imeiNoKey, strIMEINo);
        editor.putString(mypinNoKey, strMyPin);
        editor.apply();
    }

    /**
     * Applies the server's startup settings to the static fields. Keys without a fallback become
     * null (the ad arrays) or fixed defaults (balance "0", status "active"), while mainMessage and
     * incomeType keep their previous values when absent.
     */
    public static void setData(JSONObject responseObj, Context context) throws JSONException {
        Constant.bannerIds = responseObj.has("banner") ? responseObj.getJSONArray("banner") : null;
        Constant.fullScreenIds = responseObj.has("full") ? responseObj.getJSONArray("full") : null;
        Constant.nativeIds = responseObj.has("native") ? responseObj.getJSONArray("native") : null;
        Constant.videoIds = responseObj.has("video") ? responseObj.getJSONArray("video") : null;
        Constant.mainMessage = responseObj.has("notification") ? responseObj.getString("notification") : Constant.mainMessage;

        String click_status = responseObj.has("click_status") ? responseObj.getString("click_status") : "0";
        // Only the exact string "1" enables clicks; a missing key falls back to "0", and values
        // such as "true" or "01" give false.
        Constant.isAdsClickable = click_status.equals("1");
        Constant.internetErrorMessage = responseObj.has("internetMessage") ? responseObj.getString("internetMessage") : "Connection is too slow or May be off. \nTry Again Later";
        Constant.exceptionErrorMessage = responseObj.has("exceptionMessage") ? responseObj.getString("exceptionMessage") : "Failed to get Response from the Server.\nMay be server is busy or your Internet is slow.";

        // Persists the banner and full-screen id arrays; a null array is skipped, so previously
        // saved ids stay in AuthPref.
        saveAdsId(context, bannerIds, fullScreenIds);
        Constant.balance = responseObj.has("balance") ? responseObj.getString("balance") : "0";
        Constant.status = responseObj.has("current_status") ? responseObj.getString("current_status") : "active";
        Constant.block_reason = responseObj.has("block_reason") ? responseObj.getString("block_reason") : "";
        String custom_ads_status = responseObj.has("custom_ads_status") ? responseObj.getString("custom_ads_status") : "0";
        // Same rule as click_status: only "1" turns custom ads on.
        Constant.customAdsStatus = custom_ads_status.equals("1");
        Constant.incomeType = responseObj.has("income_type") ? responseObj.getString("income_type") : Constant.incomeType;

        Constant.ads_image = responseObj.has("ads_image") ? responseObj.getString("ads_image") : "";
        Constant.ads_link = responseObj.has("ads_link") ? responseObj.getString("ads_link") : "";
    }

    /**
     * Gson maps the raw JSON text onto a new MenuItems, replacing the previous menu object as a
     * whole.
     */
    public static void setMenu(String responseObj, Context context) throws JSONException {
        Gson gson = new Gson();
        Constant.menuItems = gson.fromJson(responseObj, MenuItems.class);

    }

    /**
     * Loads the seven profile keys written by setUserDetail; any missing key yields "".
     */
    public static void getUserDetail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserPref, Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(userIdKey, "");
        userName = sharedPreferences.getString(userNameKey, "");
        mobileNo = sharedPreferences.getString(mobileNoKey, "");
        referralCode = sharedPreferences.getString(referralCodeKey, "");
        imeiNo = sharedPreferences.getString(imeiNoKey, "");
        email = sharedPreferences.getString(emailNoKey, "");
        myPin = sharedPreferences.getString(mypinNoKey, "");
    }

    /**
     * True when the package manager reports a non-empty installer package for this app. A null or
     * empty installer, or any Throwable from the lookup, gives false.
     */
    public static boolean isDownloadFromStore(Context context) {
        boolean result = false;
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            result = !TextUtils.isEmpty(installer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as unavailable
     * here.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns "1" or "0" as a string because the value is sent directly as a form parameter (see
     * BR).
     */
    public static String getWiFiStatus(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected() ? "1" : "0";
    }

    /**
     * Empties both the login-flag file and the profile file; AuthPref, which holds the timer and
     * saved ad ids, is left untouched.
     */
    public static void removeUserDetail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        SharedPreferences sharedPreferences1 = context.getSharedPreferences(UserPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
        editor1.clear();
        editor1.apply();
    }

    /**
     * Returns false when the flag has never been written or after removeUserDetail.
     */
    public static boolean getLoginDetail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        boolean isLogin = sharedPreferences.getBoolean(loggedInPref, false);
        return isLogin;
    }

    /**
     * clear() runs first, so the loggedIn flag ends up as the only key in this file.
     */
    public static void setLoginDetail(Context context, boolean isLogin) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putBoolean(loggedInPref, isLogin);
        editor.apply();
    }

    /**
     * Shows a non-cancelable dialog that only the Okay text can dismiss. Any exception while
     * building or showing it is printed, and no dialog appears.
     */
    public static void showErrorDialog(final Context mContext, String title, String message) {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
            // Uses the shared font field, so the typeface depends on whatever was loaded into
            // Constant.font beforehand.
            txtMessage.setTypeface(font, Typeface.BOLD);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(font, Typeface.BOLD);
            txtTitle.setText(title);
            TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like the three-argument version, except that when isHtmlView is true the message is
     * parsed as HTML through fromHtml.
     */
    public static void showErrorDialog(final Context mContext, String title, String message, boolean isHtmlView) {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(font, Typeface.BOLD);
            if (isHtmlView) {
                txtMessage.setText(fromHtml(message));
            } else {
                txtMessage.setText(message);
            }
            txtMessage.setGravity(Gravity.CENTER);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(font, Typeface.BOLD);
            txtTitle.setText(title);
            TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adds a smart banner for bannerIds[index] into adViewLayout. The layout becomes visible once
     * an ad loads and invisible on close or failure; INVISIBLE keeps its space in the layout.
     */
    public static void ShowAds(final LinearLayout adViewLayout, Context mContext, int index) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    adViewLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {

                    super.onAdOpened();
                }
            };
            AdView adView = new AdView(mContext);
            adView.setAdSize(AdSize.SMART_BANNER);
            // Throws JSONException for an index outside the array, or NullPointerException if
            // setData nulled the array. Either way the catch below applies, and no view is added.
            adView.setAdUnitId(bannerIds.getString(index));
            adViewLayout.addView(adView);
            // An empty id still leaves the AdView in the layout, but no request is made, so the
            // layout's visibility never changes.
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            // The listener is attached after loadAd has started; the load runs asynchronously, so
            // its callbacks are still expected to reach this listener.
            adView.setAdListener(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a fresh interstitial in the static field, loads fullScreenIds[index], and shows it
     * as soon as it finishes loading, with no separate show call needed.
     */
    public static void ShowFullScreenAds(final Context mContext, int index) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial = new InterstitialAd(mContext);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Guards the show call, so it only fires when the ad reports itself loaded.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdOpened() {
                    isClickedOnFullScreen = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    isClickedOnFullScreen = false;
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    isClickedOnFullScreen = false;
                    super.onAdFailedToLoad(errorCode);
                }
            });
            // An index out of range or a null array throws here, and the catch below absorbs it;
            // the new interstitial then has a listener but no load.
            interstitial.setAdUnitId(fullScreenIds.getString(index));
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Preference file for the timer and the saved banner and full-screen id arrays; the
     * user-removal helper does not clear it.
     */
    private static String AUTHENTICATION_PREF = "AuthPref";

    public static void setTimer(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("timer", time).apply();
    }

    /**
     * Returns 0 if setTimer has never been called.
     */
    public static long getTimer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("timer", 0);
    }

    /**
     * Stores each array as its JSON text, for example ["x","y"], under a fixed key; a null
     * argument leaves the stored value for that key unchanged.
     */
    public static void saveAdsId(Context context, JSONArray bannerIds, JSONArray fullscreenIds) {
        if (bannerIds != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("bannerIds", bannerIds.toString()).apply();
        }
        if (fullscreenIds != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("fullscreenIds", fullscreenIds.toString()).apply();

        }
    }

    /**
     * Compares the package of the top activity in the first running task with myPackage. An empty
     * task list makes get(0) throw IndexOutOfBoundsException, which is not caught here.
     */
    public static boolean isForeground(Context ctx, String myPackage) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    }

    public static Spanned fromHtml(String source) {
        // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
        // we are using this flag to give a consistent behaviour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * The app's one request queue, made on first use, so that no request starts dispatcher threads
     * of its own.
     */
    public static RequestQueue getRequestQueue(Context context) {
        // Created from the application context, so the queue does not keep an Activity alive after
        // it finishes.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Wraps the raw bytes of a fixed string, in the platform default charset, as an AES key.
     * SecretKeySpec does not check the length, but Cipher.init rejects keys that are not 16, 24 or
     * 32 bytes.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String pass = "YOUR_AES_KEY_16B";
        byte[] passBytes = pass.getBytes();
        SecretKey secretKey = new SecretKeySpec(passBytes, "AES");
        return  secretKey;
    }

    /**
     * Encrypts the UTF-8 bytes of inputMsg with no IV. PKCS5 padding rounds the output up to the
     * next multiple of 16 bytes: a 5-byte input gives 16 bytes, and a 16-byte input gives 32.
     */
    public static byte[] encryptMsg(String inputMsg) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeySpecException
    {
        Cipher pbeCipher;
        pbeCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        pbeCipher.init(Cipher.ENCRYPT_MODE,generateKey());
        byte[] cleartext = inputMsg.getBytes("UTF-8");
        return pbeCipher.doFinal(cleartext);
    }

    /**
     * Reverses encryptMsg with the same key. A length that is not a multiple of 16 throws
     * IllegalBlockSizeException, and bytes not made with this key usually fail padding with
     * BadPaddingException.
     */
    public static String decryptMsg(byte[] cipherText) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidParameterSpecException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeySpecException
    {
        Cipher pbeCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        pbeCipher.init(Cipher.DECRYPT_MODE, generateKey());
        return new String(pbeCipher.doFinal(cipherText),"UTF-8");
    }
}
