/*
 * Robolectric tests of the password change screen, which works in two steps. First the old
 * password is checked against the saved one, and on a match the label and button switch to New
 * Password and SUBMIT. The second submit writes the new password to the server's UserMast. Success
 * also adds an RR row, blanks the saved user name and password locally and in AppUtils, logs the
 * user out and finishes with RESULT_OK. A wrong or empty old password, or no server connection,
 * leaves all of this unchanged.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavik.plusb2b.activities.ChangePasswordActivity;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.ConnectionProvider;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private ChangePasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // The server account being changed. Its FIELD01 value C001 is the key the later checks
        // query by.
        TestSupport.sql("insert into UserMast (username, password, FIELD01, custid, isactive) values ('asha', 'secret', 'C001', 'PL01', 'True')");
        // What LoginTask saves locally for the logged-in user.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Matches the server row, giving the old-password check a saved password to compare
        // against.
        db.execute("update gensetting set corpid = 'PL01', userId = '1', userName = 'asha', password = 'secret'");
        // Closed before the activity starts; the activity opens the same database file itself.
        db.close();
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    @Test
    public void changesPasswordAndClearsCredentials() throws Exception {
        submit("secret");
        assertEquals("New Password", ((TextView) activity.findViewById(R.id.tvpass)).getText().toString());
        assertEquals("SUBMIT", ((TextView) activity.findViewById(R.id.btnOK)).getText().toString());

        submit("newpass");
        assertEquals("newpass", TestSupport.value("select password from UserMast where FIELD01 = 'C001'"));
        assertEquals("PL01", TestSupport.value("select custid from RR where reportid = 'UM#C001'"));
        // Only the cursor is closed after the checks; this helper is left open.
        Cursor saved = new DatabaseHelper(activity).query("select userName, password from gensetting");
        assertTrue(saved.moveToFirst());
        // Blank strings rather than nulls; the gensetting columns are NOT NULL with '' as default.
        assertEquals("", saved.getString(0));
        assertEquals("", saved.getString(1));
        saved.close();
        assertEquals("", AppUtils.password);
        assertFalse(AppUtils.loggedIn);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOrEmptyOldPasswordChangesNothing() throws Exception {
        submit("guess");
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
        submit("");
        assertEquals("Enter valid Password", ShadowToast.getTextOfLatestToast());
        // Still on the first step, since the button never switched to SUBMIT.
        assertEquals("OK", ((TextView) activity.findViewById(R.id.btnOK)).getText().toString());
        assertEquals("secret", TestSupport.value("select password from UserMast where FIELD01 = 'C001'"));
        assertEquals("secret", AppUtils.password);
        assertFalse(activity.isFinishing());
    }

    /** With the server out of reach the change is reported as failed; the user stays logged in. */
    @Test
    public void unreachableServerChangesNothing() throws Exception {
        // Passes the first step while the server is still reachable, so only the second step meets
        // the failure.
        submit("secret");
        // The cached connection is cleared and the replacement provider answers every connect with
        // null.
        AppUtils.dbConnection = null;
        AppUtils.connectionProvider = new ConnectionProvider() {
            @Override
            public Connection connect(String s) {
                return null;
            }
        };
        try {
            submit("newpass");
        } finally {
            // Reset in finally because connectionProvider is static and would otherwise reach
            // later tests.
            AppUtils.connectionProvider = null;
        }
        assertEquals("Unable To Change Password", ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtils.loggedIn);
        assertEquals("secret", AppUtils.password);
        assertFalse(activity.isFinishing());
    }

    private void submit(String password) {
        ((EditText) activity.findViewById(R.id.etOldpassword)).setText(password);
        activity.findViewById(R.id.btnOK).performClick();
    }
}
