/*
 * Walks the app from its launch activity by following each started intent, up to five screens, and
 * prints every screen it reaches with its visible texts and any dialog still showing.
 */
package com.belvilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the README's start command. Starts com.belvilia.First against the server at api.path, follows the
 * activities it opens and prints each screen reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(First.class, new Intent()).setup().get();
        // At most five hops, so a chain of activities that keep starting each other still ends.
        for (int screen = 0; screen < 5; screen++) {
            Intent next = null;
            // Polls every 20 ms for up to 5 seconds, running queued main-thread work, until the
            // current activity has started another.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(current).getNextStartedActivity();
            }
            // A screen that starts nothing within the wait ends the walk.
            if (next == null) break;
            // Builds the started activity from its class name with the started intent, so its
            // extras reach it.
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs the main looper for two more seconds so data loaded on start is shown before
            // printing.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== Screen: " + current.getClass().getName());
            print(current.getWindow().getDecorView());
            // Only the most recent dialog is checked, and printed only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Hidden views and their whole subtrees are skipped; an EditText prints its hint in brackets
     * before its text, and TextViews with empty text print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
