/*
 * Tests LoginActivity in its two forms. The store id form, opened with OPENFOR "CORP", runs the
 * licence check for a typed or referred id. The user form is shown for a store already saved in
 * gensetting. setUp prepares the licence state and Firebase through TestSupport, and
 * openSavedStore writes AppUtils.custId into gensetting so Login opens at the user form once the
 * licence dialog closes. Other tests add user ravi with a customer record and check login,
 * credential errors, the password eye and the copy of PLSYS11 into SYS11.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavik.plusb2b.activities.LoginActivity;
import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The warning the licence check shows when it refuses a store id.
     */
    private static final String REFUSED = "You are not authorised to use this Application.";

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        TestSupport.firebase();
    }

    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static Intent corp() {
        // OPENFOR "CORP" opens Login at the store id form, as the splash screen does.
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("OPENFOR", "CORP");
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static void type(LoginActivity login, int id, String value) {
        ((EditText) login.findViewById(id)).setText(value);
    }

    /** Login as it opens for a store saved on an earlier start: the licence check runs, then the login form. */
    private static LoginActivity openSavedStore() {
        Context ctx = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Saving the id as corpid makes the next Login open for a known store.
        db.execute("update gensetting set corpid = ?", AppUtils.custId);
        db.close();
        LoginActivity login = open(new Intent(ctx, LoginActivity.class));
        // Login shows a dialog while the licence check runs, and the form is usable only after it
        // closes.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    private static void addUser() throws Exception {
        // Active user of the store AppUtils.custId, linked to customer C002.
        TestSupport.sql("insert into UserMast (username, password, FIELD01, custid, isactive) values ('ravi', 'pw1', 'C002', ?, 'True')", AppUtils.custId);
        // From FIELD10 100 and FIELD99 -30, the login sets AppUtils.balance, which is asserted as
        // 70.
        TestSupport.sql("insert into M01 (FIELD01, FIELD02, FIELD10, FIELD99) values ('C002', 'Ravi Pharma', 100, -30)");
    }

    /** An empty store id is refused by a toast; an id runs the licence check, which refuses the store. */
    @Test
    public void storeIdConfirmRunsLicenceCheck() {
        // With no registered store, Login stays at the store id form.
        AppUtils.appRegistered = false; // no store registered yet
        LoginActivity login = open(corp());
        assertEquals(View.VISIBLE, login.findViewById(R.id.corplayout).getVisibility());
        login.findViewById(R.id.btnConfirm).performClick();
        // Confirming an empty id is refused before any check runs.
        assertEquals("Invalid Store Id", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etcorpid, "pl02");
        login.findViewById(R.id.btnConfirm).performClick();
        TestSupport.await(() -> REFUSED.equals(text(login, R.id.tvWarningMsg)));
        // The typed "pl02" is upper-cased before it is used.
        assertEquals("PL02", AppUtils.corpId);
        assertEquals(View.VISIBLE, login.findViewById(R.id.mainlayout).getVisibility());
        // The refused store sees the warning in the main layout, while the user login form stays
        // hidden.
        assertEquals(View.GONE, login.findViewById(R.id.llLogin).getVisibility());
    }

    /** A referral code fills the store id and runs the same check for it. */
    @Test
    public void referCodeRunsLicenceCheckForIt() {
        AppUtils.appRegistered = false;
        // REFERCODE comes in on the intent instead of a typed id.
        LoginActivity login = open(corp().putExtra("REFERCODE", "PL07"));
        TestSupport.await(() -> REFUSED.equals(text(login, R.id.tvWarningMsg)));
        assertEquals("PL07", text(login, R.id.etcorpid));
        assertEquals("PL07", AppUtils.corpId);
    }

    /** The user's login opens the main screen and saves the user in gensetting. */
    @Test
    public void loginOpensMainScreenAndSavesUser() throws Exception {
        addUser();
        LoginActivity login = openSavedStore();
        type(login, R.id.username, "ravi");
        type(login, R.id.password, "pw1");
        login.findViewById(R.id.btnLogin).performClick();
        // The check and the login finish in the background, so the test waits for the started
        // activity.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(70.0, AppUtils.balance, 0.001);

        DatabaseHelper db = new DatabaseHelper(login);
        Cursor c = db.query("select corpid, userName, password, fullName from gensetting");
        c.moveToFirst();
        // corpid holds AppUtils.custId, which is PL01 after setUp; fullName is the customer's name
        // from M01.
        assertEquals("PL01|ravi|pw1|Ravi Pharma", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        c.close();
        db.close();
    }

    /** Empty fields show field errors; a wrong password shows a toast and stays on Login. */
    @Test
    public void missingOrWrongCredentialsStayOnLogin() throws Exception {
        addUser();
        LoginActivity login = openSavedStore();
        EditText user = login.findViewById(R.id.username), pass = login.findViewById(R.id.password);
        login.findViewById(R.id.btnLogin).performClick();
        // Each empty field is reported on its own tap: username first, then password once username
        // is filled.
        assertEquals("Enter valid username", String.valueOf(user.getError()));
        user.setText("ravi");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter valid password", String.valueOf(pass.getError()));

        pass.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The toast text continues after this prefix, so only its start is compared.
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Invalid Login Details For "));
        assertFalse(AppUtils.loggedIn);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The eye icon shows and hides the password. */
    @Test
    public void eyeIconTogglesPasswordVisibility() {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        EditText pass = login.findViewById(R.id.password);
        // A hidden password uses the text-password input type; a shown one uses plain text.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, pass.getInputType());
        login.findViewById(R.id.ivPAssshowBtn).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
        login.findViewById(R.id.ivPAssshowBtn).performClick();
        assertEquals(hidden, pass.getInputType());
    }

    /** A registered store with no saved login copies PLSYS11 into the local SYS11. */
    @Test
    public void registeredStoreSyncsSystemTable() throws Exception {
        TestSupport.sql("insert into PLSYS11 (FIELD01, FIELD03) values ('ORDPFX', 'OS'), ('TAX', 'GST')");
        Context ctx = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(ctx);
        // A row already in SYS11 checks that the sync replaces the table rather than adding to it.
        db.execute("insert into SYS11 values ('OLD', 'x')");
        db.close();

        LoginActivity login = openSavedStore();
        // Only the two PLSYS11 rows remain, and OLD is gone.
        assertEquals("ORDPFX=OS,TAX=GST", sys11(ctx));
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLogin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.corplayout).getVisibility());
    }

    private static String sys11(Context ctx) {
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Ordering by FIELD01 before group_concat keeps the joined string in a fixed order for
        // comparison.
        Cursor c = db.query("select group_concat(FIELD01 || '=' || FIELD03) from (select * from SYS11 order by FIELD01)");
        // null when the query returns no row.
        String rows = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return rows;
    }
}
