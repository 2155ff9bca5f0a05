/*
 * Holds the setup and polling that every test shares. It resets the JDBC database and the static
 * AppUtils values to a registered store with a logged-in user. It reads and writes rows in that
 * database and in the app's local cart table. It also waits for background work by running the
 * main looper until a condition holds. behindLicence is meant to run first in each test, before
 * any screen is built.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: rows in the SQL Server stand-in, the values LoadSetupTask sets once the
 * store's licence check has passed (tests begin behind it), and waiting for the app's AsyncTasks.
 */
public final class TestSupport {
    /**
     * behindLicence deletes every row of these tables; a table left off this list keeps the rows
     * of earlier tests.
     */
    private static final String[] TABLES = {"UserMast", "M01", "PLSYS11", "M21", "M32", "SPI", "OFFER", "RECPRD",
            "AKMEDM01", "AKMEDM02", "AKMEDM06", "AKMEDM16", "T01", "T02", "T41", "RR"};

    private TestSupport() {
    }

    public static Connection server() throws Exception {
        // Loading the driver class registers it with DriverManager, so the URL below resolves to
        // it.
        Class.forName("standin.sqlserver.StandInDriver");
        return DriverManager.getConnection("jdbc:standin:sqlserver:plusb2b", "sa", "");
    }

    /** Runs one statement on the stand-in with its values bound to the ? in order. */
    public static void sql(String sql, Object... values) throws Exception {
        // Each call opens its own connection and closes it with the statement when the try ends.
        // JDBC parameters count from 1, hence i + 1.
        try (Connection con = server(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.execute();
        }
    }

    /** The first column of the first row of a query on the stand-in, or null. */
    public static String value(String sql, Object... values) throws Exception {
        try (Connection con = server(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ResultSet rs = ps.executeQuery();
            // Null also when the first column of the first row is SQL NULL, since getString
            // returns null then.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Empties the stand-in's tables, and sets what LoadSetupTask sets for a registered store and
     * LoginTask for a logged-in user.
     */
    public static void behindLicence() throws Exception {
        for (String table : TABLES)
            sql("delete from " + table);
        AppUtils.isNetworkConnected = true;
        AppUtils.appRegistered = true;
        AppUtils.corpId = "PL01";
        AppUtils.custId = "PL01";
        AppUtils.appName = "Test Store";
        AppUtils.contactNo = "0100";
        AppUtils.email = "store@example.com";
        AppUtils.address = "1 Main Road";
        AppUtils.delDay = 2;
        // offerDiscPerc 5 is the default discount the tests expect for products without DISCPER,
        // e.g. 100 to 95.0 and 10 to 9.50.
        AppUtils.offerDiscPerc = "5";
        AppUtils.aboveAmt = "1000";
        AppUtils.aboveDiscPerc = "2";
        AppUtils.recPrd = "Y";
        AppUtils.catPrd = "Y";
        // Cleared here so that a test depending on a step order has to set one.
        AppUtils.stepStr = "";
        AppUtils.ledgerFlag = "Y";
        AppUtils.lmrp = "Y";
        AppUtils.cfEffect = "N";
        AppUtils.allowOos = "N";
        AppUtils.oosText = "Out Of Stock";
        AppUtils.defIcon = "";
        AppUtils.loggedIn = true;
        AppUtils.userId = "1";
        AppUtils.userName = "asha";
        AppUtils.password = "secret";
        AppUtils.customerCode = "C001";
        AppUtils.fullName = "Asha Medicals";
        AppUtils.balance = 0;
        // These lists are static and would otherwise carry items over from the previous test.
        AppUtils.cartItems.clear();
        AppUtils.cartList.clear();
        AppUtils.imageList.clear();
    }

    /** Puts an open line into the local cart table, as an Add leaves it. */
    public static void cartLine(String code, String qty) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // OSFLAG O marks the line as open, the same flag cartQty filters on; the quantity goes
        // into FIELD28.
        db.execute("insert into ProductMaster (FIELD01, FIELD28, VIEWSUBSITUDE, OSFLAG) values (?, ?, '', 'O')", code, qty);
        db.close();
    }

    /** The local cart quantity of the product, or null when it is not in the local cart. */
    public static String cartQty(String code) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The quantity comes back exactly as stored, so its format (2.0000 after an Add, 4 after a
        // change) depends on the code that wrote it.
        try (Cursor c = db.query("select FIELD28 from ProductMaster where FIELD01 = ? and OSFLAG = 'O'", code)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** The host's part of Firebase: Robolectric creates no manifest provider by itself. */
    public static void firebase() {
        // Creating the provider runs its startup, which initialises Firebase for the application
        // context.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall time; after it the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers anything background threads posted to the main thread, so the
            // condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                // A short sleep gives the background threads time between checks instead of
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** The app's tasks on AsyncTask's serial executor have all ended once one more queued behind them has. */
    public static void serialTasksDone() {
        // A one-element array lets the anonymous class set a flag that the lambda can read.
        boolean[] done = {false};
        // execute() queues on AsyncTask's serial executor, so this empty task starts only after
        // every task queued before it has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                // onPostExecute is delivered through the main looper, which is why await has to
                // idle it.
                done[0] = true;
            }
        }.execute();
        await(() -> done[0]);
    }
}
