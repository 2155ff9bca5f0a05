/*
 * Robolectric tests of how the splash screen reacts to connectivity. With no active network the
 * splash opens Login without an OPENFOR extra, and Login then shows its warning layout with the
 * login form hidden. The network callback the splash registers clears AppUtils.isNetworkConnected
 * on loss and starts Login in the same plain way. Both tests rely on static state: the flag and
 * SplashActivity.networkMonitor.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.beltavik.plusb2b.activities.LoginActivity;
import com.beltavik.plusb2b.activities.SplashActivity;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Offline, the splash opens Login plainly, and Login says there is no internet. */
    @Test
    public void offlineLaunchOpensLoginShowingNoInternet() {
        // Cleared by hand as well as through the shadow, since the static flag may still hold true
        // from an earlier test.
        AppUtils.isNetworkConnected = false;
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by three seconds so delayed work the splash posts within that
        // time runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No OPENFOR extra, which marks the plain launch of Login.
        assertNull(next.getStringExtra("OPENFOR"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Login reads the cleared flag and shows the warning layout in place of the login form.
        assertEquals("NO NTERNET", ((TextView) login.findViewById(R.id.tvWarningMsg)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.mainlayout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.llLogin).getVisibility());
    }

    /** The callback the splash registers clears the flag on loss and opens Login plainly. */
    @Test
    public void lostNetworkClearsFlagAndOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ConnectivityManager cm = connectivity();
        // networkMonitor is a static field of SplashActivity, so the callback can be reached
        // without the activity instance.
        ConnectivityManager.NetworkCallback callback = SplashActivity.networkMonitor.networkCallback;
        // Checks that the callback was actually registered with the connectivity manager, not just
        // created.
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(callback));

        // Calls onLost directly, as the system would.
        callback.onLost(cm.getActiveNetwork());
        assertFalse(AppUtils.isNetworkConnected);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("OPENFOR"));
    }
}
