/*
 * Holds app-wide state in static fields that the screens read and write directly, plus shared
 * number and date formats and small helpers. Both AsyncTask subclasses get the server link from
 * connection(), which opens it on first use and reopens it once closed, and build their statement
 * through run(). QueryTask leaves the statement open on its first result set for the caller to
 * read, while SqlExecuteTask walks every result and closes the statement.
 */
package com.beltavik.plusb2b.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.SplashActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Values shared by the screens (store setup, logged-in user, carts), the formats they use, and
 * the tasks that run SQL on the server connection.
 */
public class AppUtils {

    // Connectivity, set by the network callback / receiver
    public static boolean isNetworkConnected;

    // Session values cleared by the splash screen
    public static String sessionUserId = "", sessionUserName = "", sessionToken = "", sessionCompanyId = "";
    public static Object loggedInUser, userProfile;
    public static Activity currentActivity;
    public static boolean permissionsGranted;

    // Server connection (opened on first use, kept for later queries)
    public static ConnectionProvider connectionProvider;
    /**
     * One connection shared by every task; connection() replaces it when it is null or closed.
     */
    public static Connection dbConnection;

    // Store setup (APPSETUP)
    public static String corpId = "";
    public static boolean appRegistered;
    public static int delDay, qtyFactor;
    public static String contactNo = "", address = "", regDate = "", mAmount = "", deliveryCharge = "", tnc = "", email = "";
    public static String custId = "", offerDiscPerc = "0", aboveAmt = "0", aboveDiscPerc = "0";
    public static String serverName = "", dbName = "", dbUser = "", dbPassword = "";
    public static String ftpUrl = "", ftpUid = "", ftpPwd = "", ftpDir = "", ftpPath = "";
    public static String appName = "", recPrd = "N", catPrd = "N", recCaption = "Recommended Products", lStep = "N", stepStr = "";
    public static String ledgerFlag = "N", catCaption = "", grpCaption = "", lmrp = "N", cfEffect = "N", defIcon = "";
    public static String payDet = "", allowOos = "N", oosText = "";
    public static String imeiNo = "", genericsFlag = "N";

    // Logged-in user
    public static boolean loggedIn;
    public static String userId = "", userName = "", password = "", loginId = "", customerCode = "", fullName = "", userMobile = "";
    public static String dealerCode = "", filterValue1 = "", filterValue2 = "", filterValue3 = "", filterValue4 = "";
    public static double balance;
    public static String financialYearStart = "", financialYearEnd = "";

    // Carts and product images
    public static ArrayList<HashMap<String, Object>> cartItems = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> cartList = new ArrayList<>();
    public static ArrayList<String> imageList = new ArrayList<>();

    // Formats: plain numbers (no grouping, '.' decimal), SQL dates "yyyy-MM-dd", display dates "dd-MM-yyyy"
    public static DecimalFormat amountFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * These formats are shared instances, and DecimalFormat and SimpleDateFormat keep state while
     * formatting, so one instance should not be used from several threads at once. Locale.US keeps
     * '.' as the decimal sign whatever the device language.
     */
    public static DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    public static DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    public static DecimalFormat quantityFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
    public static DecimalFormat qtyFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    public static SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    public static SimpleDateFormat entryDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The last time stamp handed out by generateOrderNo; it is only read and written inside that
     * synchronized method.
     */
    private static long lastOrderTime;

    public static int getAppTheme() {
        return R.style.AppTheme;
    }

    // Packing text such as "6" or "6.0000" -> 6
    public static int toInt(String value) {
        // Parsing as a double accepts decimals: "6.0000" gives 6 and "6.9" is cut to 6. Null, or
        // text that is not a number, gives 0.
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // Prefix + time to the millisecond; later calls in the same millisecond take the next one
    public static synchronized String generateOrderNo(String prefix) {
        long now = System.currentTimeMillis();
        // Example: two calls in millisecond t give t and t+1; the same holds if the clock moves
        // back, so numbers never repeat within a run.
        if (now <= lastOrderTime)
            now = lastOrderTime + 1;
        lastOrderTime = now;
        // The pattern yields fifteen digits after the prefix, so numbers with one prefix sort by
        // time.
        return prefix + new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date(now));
    }

    // Display name of a voucher type (the first two letters of the voucher number)
    public static String voucherTypeName(String code) {
        if (code == null)
            return "";
        // Upper-casing lets "ss" match "SS"; any other code comes back unchanged.
        switch (code.toUpperCase(Locale.US)) {
            case "SS":
                return "Sales";
            case "SR":
                return "Sales Return";
            case "PP":
                return "Purchase";
            case "PR":
                return "Purchase Return";
            case "OS":
                return "Order";
            default:
                return code;
        }
    }

    // Dates as shown ("dd-MM-yyyy"): true when from is not after to
    public static boolean isValidDateRange(String from, String to) {
        try {
            // Equal dates count as a valid range; a null or unparseable date gives false.
            return !displayDateFormat.parse(from).after(displayDateFormat.parse(to));
        } catch (Exception e) {
            return false;
        }
    }

    // Deletes the product's line from the local cart table
    public static void removeCartItem(String field01) {
        // SplashActivity.appContext must already be set, since the helper is built from it.
        DatabaseHelper db = new DatabaseHelper(SplashActivity.appContext);
        db.execute("delete from ProductMaster where FIELD01 = ?", field01);
        db.close();
    }

    private static Connection connection() throws SQLException {
        // The provider is created once and kept; connect is only called again when there is no
        // open connection.
        if (connectionProvider == null)
            connectionProvider = new ConnectionProvider();
        if (dbConnection == null || dbConnection.isClosed())
            dbConnection = connectionProvider.connect("");
        return dbConnection;
    }

    // params[0] = SQL, params[1..] bound to its '?' in order; runs it as statement.execute()
    private static Statement run(Connection con, String[] params, int type, int concurrency) throws SQLException {
        // Example: {sql, "C1", "S1"} binds "C1" to the first '?' and "S1" to the second. With the
        // SQL alone no PreparedStatement is made; a plain statement is returned and the caller
        // passes params[0] to execute.
        if (params.length > 1) {
            PreparedStatement ps = con.prepareStatement(params[0], type, concurrency);
            for (int i = 1; i < params.length; i++)
                ps.setString(i, params[i]);
            return ps;
        }
        return con.createStatement(type, concurrency);
    }

    /**
     * Runs a query on the server and returns its statement positioned on the first result set
     * (scrollable), or null on failure.
     */
    public static class QueryTask extends AsyncTask<String, Void, Statement> {
        @Override
        protected Statement doInBackground(String... params) {
            try {
                Connection con = connection();
                if (con == null)
                    return null;
                Statement stmt = run(con, params, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // A PreparedStatement already holds its SQL; a plain statement is given params[0]
                // here.
                boolean isResultSet = stmt instanceof PreparedStatement ? ((PreparedStatement) stmt).execute() : stmt.execute(params[0]);
                // a batch may begin with statements that only give update counts
                while (!isResultSet) {
                    // An update count of -1 with no result set means the results are used up, so a
                    // batch without any query returns null.
                    if (stmt.getUpdateCount() == -1)
                        return null;
                    isResultSet = stmt.getMoreResults();
                }
                // The statement stays open because the caller reads getResultSet() from it; the
                // result set is scrollable and read-only.
                return stmt;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Runs a whole SQL batch on the server and returns the sum of its update counts (0 on
     * failure).
     */
    public static class SqlExecuteTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            int count = 0;
            try {
                Connection con = connection();
                if (con == null)
                    return 0;
                // Forward-only is enough here since result sets are never read, only stepped over.
                Statement stmt = run(con, params, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                boolean isResultSet = stmt instanceof PreparedStatement ? ((PreparedStatement) stmt).execute() : stmt.execute(params[0]);
                // Result sets in the batch are skipped and update counts add up until -1 ends the
                // loop. Example: counts 2, then a result set, then 3 return 5.
                while (true) {
                    if (!isResultSet) {
                        int updated = stmt.getUpdateCount();
                        if (updated == -1)
                            break;
                        count += updated;
                    }
                    isResultSet = stmt.getMoreResults();
                }
                stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure and a batch that changed nothing both return 0, so callers cannot tell
                // them apart.
                return 0;
            }
            return count;
        }
    }
}
