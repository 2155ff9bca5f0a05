/*
 * Checks two simple screens after the licence setup. TermsAndConditionActivity shows the
 * AppUtils.tnc text under an action bar whose up arrow closes it. WriteUsActivity shows the
 * store's contact details and sends a typed query through an email chooser.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.beltavik.plusb2b.activities.TermsAndConditionActivity;
import com.beltavik.plusb2b.activities.WriteUsActivity;
import com.beltavik.plusb2b.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
    }

    @Test
    public void termsShowTheStoreTextWithAnUpArrow() {
        // Set before the activity is built, because the screen reads the text when it is created.
        AppUtils.tnc = "Goods once sold are not taken back.";
        TermsAndConditionActivity activity = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        assertEquals(AppUtils.tnc, ((TextView) activity.findViewById(R.id.tv_T_C)).getText().toString());
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Terms & Condition", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The up arrow arrives as the android.R.id.home menu item, and handling it finishes the
        // activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void writeUsShowsContactAndMailsTheQuery() {
        WriteUsActivity activity = Robolectric.buildActivity(WriteUsActivity.class).setup().get();
        // These contact values are not set in this test; they come from the state
        // TestSupport.behindLicence leaves.
        assertEquals("0100", text(activity, R.id.txtcontact));
        assertEquals("store@example.com", text(activity, R.id.txtgmail));
        assertEquals("1 Main Road", text(activity, R.id.txtaddresscontact));
        EditText query = activity.findViewById(R.id.etQuery);

        activity.findViewById(R.id.txtsubmit).performClick();
        // An empty query is refused on the field itself and starts nothing, which the null next
        // activity confirms.
        assertEquals("please enter query", query.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        query.setText("Please call me about my order.");
        activity.findViewById(R.id.txtsubmit).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT, addressed to the shown
        // store address with the query as its text.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"store@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Please call me about my order.", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Once the chooser has started, the query field is emptied.
        assertEquals("", query.getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
