/*
 * Runs one ad task whose type ("impression" or "install") and name come from the intent, showing a
 * banner and an interstitial as soon as the screen is created. The ad listeners set the click
 * flags and decide the outcome: an impression succeeds when an interstitial that opened closes,
 * and an install succeeds when the user comes back after any ad took them out of the app. Leaving
 * by back or the toolbar succeeds only in that install case. Every path ends in finishTask, which
 * sets MainActivity's completion flag on success and returns the type as the result.
 */
package com.belvilia.task;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilia.Constant;
import com.belvilia.R;
import com.belvilia.menu.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the ads of an impression or install task and returns to TaskActivity whether the task was done.
 */
public class ViewTaskActivity extends AppCompatActivity {
    //  read by BR: an install that follows a click on one of these ads is credited under this task name
    public static boolean isClickedOnBanner = false, isClickedOnInterstitial = false;
    /**
     * Static, so it survives this screen; each launch overwrites it, with "" when the intent has
     * no extras.
     */
    public static String name = "";

    /**
     * Anything but "install" gets the watch instruction, but only "impression" can succeed through
     * the interstitial closing.
     */
    private String type = "";
    private InterstitialAd interstitial;
    /**
     * Set only in onAdOpened, so a close without an opened ad cannot count as watched.
     */
    private boolean isInterstitialOpened = false;
    //  a click on this screen's ads (BR clears the statics once it credits)
    private boolean isAdClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_task);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type", "");
            name = bundle.getString("name", "");
        }

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
        txtTitle.setText(name);

        TextView txtInstruction = (TextView) findViewById(R.id.txtInstruction);
        txtInstruction.setTypeface(Constant.font, Typeface.NORMAL);
        if (type.equals("install")) {
            txtInstruction.setText("Click an ad and install the app, then come back");
        } else {
            txtInstruction.setText("Watch the ad until it closes");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        showBanner();
        showInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //  install: the user comes back after clicking an ad
        if (type.equals("install") && isAdClicked) {
            finishTask(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        // For an impression this is always a cancel; a watched impression has already finished
        // through onAdClosed.
        finishTask(type.equals("install") && isAdClicked ? RESULT_OK : RESULT_CANCELED);
    }

    private void showBanner() {
        try {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            // If index 3 is absent the JSON lookup throws, the catch below skips the banner, and
            // the screen stays usable.
            adView.setAdUnitId(Constant.bannerIds.getString(3));

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    isClickedOnBanner = true;
                    isAdClicked = true;
                }
            });

            LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adView);
            adViewLayout.addView(adView);

            // With an empty unit id the view is added but no ad is requested.
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showInterstitial() {
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The isFinishing check keeps the interstitial from showing over a screen
                    // already closing.
                    if (interstitial.isLoaded() && !isFinishing()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    isInterstitialOpened = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    //  impression: the ad was watched to its end
                    if (type.equals("impression") && isInterstitialOpened) {
                        finishTask(RESULT_OK);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    isClickedOnInterstitial = true;
                    isAdClicked = true;
                }
            });
            // With an empty unit id nothing loads, so an impression task can only end by leaving,
            // which cancels.
            interstitial.setAdUnitId(Constant.fullScreenIds.getString(1));
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //  returns the task type to TaskActivity; on success also tells MainActivity to show the wallet
    private void finishTask(int resultCode) {
        // Stops a second call, for example from onAdClosed or onResume after a result was set,
        // from setting the flags or result again.
        if (isFinishing()) {
            return;
        }
        // Flags are set only on success; "install" and any other type that is not "impression" set
        // isDownloadCompleted.
        if (resultCode == RESULT_OK) {
            if (type.equals("impression")) {
                MainActivity.isTaskCompleted = true;
            } else {
                MainActivity.isDownloadCompleted = true;
            }
        }
        Intent intent = new Intent();
        // The "task" extra goes with both results, so the caller can tell which type was
        // cancelled.
        intent.putExtra("task", type);
        setResult(resultCode, intent);
        finish();
    }
}
