/*
 * Robolectric test of the navigation activity's account tab, run after TestSupport.behindLicence
 * prepares the environment. It checks the user and store fields shown, that each entry starts the
 * right activity or switches to the search fragment in the matching filter mode, and that an OK
 * result from the password screen finishes the activity and starts login. Tabs are switched with
 * the static selectTab and fragments appear asynchronously, so each step waits with
 * TestSupport.await before reading views.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beltavik.plusb2b.activities.ChangePasswordActivity;
import com.beltavik.plusb2b.activities.LoginActivity;
import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.TermsAndConditionActivity;
import com.beltavik.plusb2b.activities.WriteUsActivity;
import com.beltavik.plusb2b.cart.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // filterMode is static and outlives a test. Resetting it keeps a value left by an earlier
        // test from satisfying the loop's assertions.
        SearchFragment.filterMode = "ALL";
    }

    @Test
    public void showsUserAndStoreAndOpensItsEntries() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        openAccountTab(activity);
        assertEquals("Asha Medicals", text(activity, R.id.tvFullName));
        assertEquals("asha", text(activity, R.id.tvUserName));
        assertEquals("Test Store", text(activity, R.id.tvStoreName));
        assertEquals("0100", text(activity, R.id.tvStoreContact));

        activity.findViewById(R.id.tvTerms).performClick();
        assertEquals(TermsAndConditionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tvWriteUs).performClick();
        assertEquals(WriteUsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Each product entry opens the search tab in its filter mode.
        int[] entries = {R.id.tvGeneric, R.id.tvUsage, R.id.tvCategory, R.id.tvSpecial};
        String[] modes = {"GENERIC", "USAGE", "CATEGORY", "SPECIAL"};
        for (int i = 0; i < entries.length; i++) {
            // Reopened each time because clicking an entry replaces the account fragment with the
            // search fragment.
            openAccountTab(activity);
            activity.findViewById(entries[i]).performClick();
            // The search fragment must be in the container before filterMode is read, since
            // opening it is what the entry is expected to set the mode for.
            TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SearchFragment);
            assertEquals(modes[i], SearchFragment.filterMode);
        }

        // A changed password sends the user back to the login screen.
        openAccountTab(activity);
        activity.findViewById(R.id.tvChangePassword).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(ChangePasswordActivity.class.getName(), request.intent.getComponent().getClassName());
        // Feeds RESULT_OK back as if the password screen had finished successfully; the activity
        // is then expected to finish itself.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        TestSupport.await(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    private static void openAccountTab(NavigationActivity activity) {
        NavigationActivity.selectTab(2);
        // tvFullName exists only once the account fragment's view is built, so its presence marks
        // the tab as loaded.
        TestSupport.await(() -> activity.findViewById(R.id.tvFullName) != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
