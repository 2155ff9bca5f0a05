/*
 * Runs the app's launch once and prints the first screen it reaches instead of asserting anything.
 * The splash activity is created, and its delayed messages are run. Every network callback it
 * registered is then told a network is available. The activity it starts next is built from the
 * recorded intent, and the text of its visible views is printed.
 */
package com.beltavik.plusb2b;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavik.plusb2b.activities.LoginActivity;
import com.beltavik.plusb2b.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not part of the test suite): launches SplashActivity in its host,
 * Robolectric, with the SQL Server stand-in on the class path, follows it to the screen it opens
 * and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Firebase's provider is created first, as a device would do before any activity.
        TestSupport.firebase();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main looper's messages due in the next three seconds of the paused clock.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each callback the splash screen registered is told the active network came up, so any
        // wait on connectivity ends.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
            callback.onAvailable(cm.getActiveNetwork());
        // The launched intent is only recorded, so it is read back and used to build LoginActivity
        // with the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("LoginActivity shows:");
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not shown hides its subtree as well, so returning here also skips its
        // children.
        if (!view.isShown())
            return;
        // Only non-empty texts are printed, indented by two spaces, in depth-first layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
