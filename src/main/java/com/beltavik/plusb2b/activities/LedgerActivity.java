/*
 * Shows one customer's account ledger for a date range: opening balance, credit and debit totals,
 * closing balance and a list of voucher rows. The range is kept twice, as yyyy-MM-dd query strings
 * in fromDate and toDate and as display text on the two buttons; both start at the financial year
 * bounds and change through setDate and showDatePicker. LedgerLoadTask runs two SQL queries
 * through AppUtils.QueryTask, blocking on each result on its own background thread, then hands
 * balances and rows to onPostExecute, which fills the summary views and replaces the list. A load
 * starts in onCreate, on pull-to-refresh and from showclick.
 */
package com.beltavik.plusb2b.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.LedgerAdapter;
import com.beltavik.plusb2b.callbacks.BooleanCallback;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LedgerActivity extends AppCompatActivity implements BooleanCallback {

    ImageView backButton;
    TextView headerTitle, totalCreditText, totalDebitText, openingCreditText, openingDebitText, closingCreditText, closingDebitText;
    /**
     * Backing list handed to LedgerAdapter; cleared and refilled on the main thread after each
     * successful load.
     */
    ArrayList<HashMap<String, String>> ledgerRows = new ArrayList<>();
    /**
     * selectedButtonId holds the id of the last tapped date button as a string, and onDateSet
     * compares it against the from button to decide which end of the range to change.
     */
    String fromDate = "", toDate = "", selectedButtonId;
    LedgerAdapter ledgerAdapter;
    Button fromDateButton, toDateButton;
    RecyclerView ledgerList;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Initial day shown by the picker, taken from the current range end or from today.
     */
    private int year, month, day;

    /**
     * type 999 means the from date and 998 the to date; the matching query string presets the
     * calendar, and if it cannot be parsed the calendar keeps today's date.
     */
    private void showDatePicker(int type) {
        final Calendar calendar = Calendar.getInstance();
        try {

            Date date;
            if (type == 999) {
                date = AppUtils.queryDateFormat.parse(fromDate);
                calendar.setTime(date);
            } else if (type == 998) {
                date = AppUtils.queryDateFormat.parse(toDate);
                calendar.setTime(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yr, int month, int day) {

                if (view.isShown()) {
                    try {


                        // For day 5, month index 2 and year yr this builds display text 05-03-yr
                        // and query text yr-03-05; month is zero-based, hence the +1.
                        String displaydate = String.format("%02d", day) + "-" + String.format("%02d", month + 1) + "-" + yr;
                        String querydate = yr + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = simpleDateFormat.parse(querydate);
                        SimpleDateFormat minDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The financial year bounds are inclusive: a date is accepted only if it
                        // is neither before the start nor after the end.
                        Date minDate = minDateFormat.parse(AppUtils.financialYearStart);
                        SimpleDateFormat maxDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date maxDate = maxDateFormat.parse(AppUtils.financialYearEnd);
                        if (String.valueOf(fromDateButton.getId()).equals(selectedButtonId)) {
                            if (!date.before(minDate) && !date.after(maxDate)) {
                                fromDateButton.setText(displaydate);
                                // The check uses the two buttons' display texts; when
                                // AppUtils.isValidDateRange rejects the pair, the to date is moved
                                // to the newly chosen from date as well.
                                boolean validfromDate = AppUtils.isValidDateRange(fromDateButton.getText().toString(), toDateButton.getText().toString());
                                if (!validfromDate) {
                                    toDateButton.setText(displaydate);
                                    toDate = querydate;
                                }
                                fromDate = querydate;
                            } else {
                                Toast.makeText(LedgerActivity.this, getString(R.string.label_selvaliddate), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!date.after(maxDate) && !date.before(minDate)) {
                                toDateButton.setText(displaydate);
                                toDate = querydate;
                            } else {
                                Toast.makeText(LedgerActivity.this, getString(R.string.label_selvaliddate), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        // Any parse failure, including an unparsable financial year bound,
                        // surfaces as a toast with the exception message.
                        Toast.makeText(LedgerActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Uses the Holo light spinner-style dialog, with the window background made transparent so
        // only the picker itself is drawn.
        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, dateSetListener, year, month, day);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    public void onBoolean(boolean bool) {
        // This activity is passed to LedgerAdapter as its BooleanCallback, and the flag received
        // here switches pull-to-refresh on or off.
        swipeRefresh.setEnabled(bool);

    }

    /**
     * A fresh instance is created for every load, so all totals below start at zero;
     * doInBackground fills them off the main thread and onPostExecute reads them back on the main
     * thread.
     */
    public final class LedgerLoadTask extends AsyncTask {


        double openingBalance = 0.00;
        /**
         * Period credit and debit come from the summary query and only feed closingBalance; the
         * displayed totals are summed from the voucher rows instead.
         */
        double periodCredit = 0.00;
        double periodDebit = 0.00;
        double closingBalance = 0.00;
        double totalDebit = 0.00;
        double totalCredit = 0.00;
        /**
         * Set by any exception in doInBackground; onPostExecute then shows a toast and leaves the
         * previous figures and list on screen.
         */
        boolean failed = false;
        // filled here in the background, then put into ledgerRows on the main thread
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading LedgerActivity...");
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                // Per account, Creditop and Debitop sum T01 amounts dated before fromDate by their
                // C or D flag, CreditAmt and DebitAmt sum those between fromDate and toDate
                // inclusive, rows with a non-empty FIELD75 are left out, and only the account
                // equal to AppUtils.customerCode is kept.
                String acc_summary_qry = "select *, '' as F90, '' as F99, 0.00 as PENDINGAMT from M01 m00 inner join (" +
                        "select m01.field01 as acccode,m01.field02,SUM(CASE When t01.FIELD06 = 'C' Then isnull(t01.FIELD05, 0) Else 0 " +
                        "End) as Creditop,SUM(CASE When t01.FIELD06 = 'D' Then isnull(t01.FIELD05, 0) Else 0 End) as Debitop from M01 " +
                        "M01 left join T01 T01 on T01.field03 = m01.field01 and t01.FIELD02 < convert(Date, '" + fromDate + "') " +
                        "and isnull(t01.FIELD75,'')= '' group by m01.field01,m01.field02 ) qry  on qry.acccode = m00.field01 inner join " +
                        "(select m01.field01 as acccode,m01.field02,SUM(CASE When t00.FIELD06 = 'C' Then isnull(t00.FIELD05, 0) Else 0 " +
                        "End) as CreditAmt,SUM(CASE When t00.FIELD06 = 'D' Then isnull(t00.FIELD05, 0) Else 0 End) as DebitAmt from M01 " +
                        "M01 left join T01 T00 on T00.field03 = m01.field01 and t00.FIELD02 between convert(Date, '" + fromDate + "') and " +
                        "convert(Date,'" + toDate + "')  and isnull(t00.FIELD75,'')= ''  group by m01.field01,m01.field02 ) nqry  on " +
                        "nqry.acccode = m00.field01  AND m00.FIELD01='" + AppUtils.customerCode + "' order by m00.FIELD02";

                AppUtils.QueryTask acc_summar_query = new AppUtils.QueryTask();
                // The nested task goes to the thread pool because plain execute() uses the serial
                // executor this task already occupies, so get() would wait forever; get() blocks
                // this background thread until the statement is returned.
                Object acc_summary = acc_summar_query.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{acc_summary_qry}).get();

                Statement acc_summary_stmt = ((Statement) acc_summary);
                ResultSet acc_summary_rslt = acc_summary_stmt.getResultSet();

                // first() returns false when there are no rows, leaving every balance at 0; the
                // loop steps forward until past the last row.
                if (acc_summary_rslt.first()) {
                    while (!acc_summary_rslt.isAfterLast()) {

                        // Credit counts as positive: with FIELD90 100, Creditop 50 and Debitop 80
                        // the opening balance is 70, and period credit 20 with debit 100 gives a
                        // closing balance of -10. Each row overwrites the values, so the last
                        // row's figures stand; a null column makes Double.valueOf throw and the
                        // load is marked failed.
                        openingBalance = Double.valueOf(acc_summary_rslt.getString("FIELD90"))
                                + Double.valueOf(acc_summary_rslt.getString("Creditop"))
                                - Double.valueOf(acc_summary_rslt.getString("Debitop"));
                        periodCredit = Double.valueOf(acc_summary_rslt.getString("CreditAmt"));
                        periodDebit = Double.valueOf(acc_summary_rslt.getString("DebitAmt"));
                        closingBalance = openingBalance + periodCredit - periodDebit;

                        acc_summary_rslt.next();
                    }
                }
                acc_summary_stmt.close();


                // Returns one row per T01 posting of the account within the range, joined to its
                // T41 voucher; VType is the first two characters of the voucher code, the voucher
                // number comes from FIELD10 for types PP, PR and HP and from FIELD12 otherwise,
                // and rows are sorted by date and then by C or D.
                String ledger_query = "Declare @cAccCode VARCHAR(10) ='" + AppUtils.customerCode + "' " +
                        "SELECT CONVERT(NVARCHAR(8), ROW_NUMBER() Over (ORDER BY T01.FIELD02 ASC, SUBSTRING(T41.FIELD12, 1, 2))) as SRNO" +
                        " ,T01.FIELD01 as FIELD01,T41.FIELD01 as VCODE , T01.FIELD02 as T01F02 , T01.FIELD03 as T01F03 , T01.FIELD04 as " +
                        "T01F04 , T01.FIELD05 as T01F05 ,T01.FIELD06 as T01F06 ,LEFT(T41.FIELD01,2) as VType,T01.FIELD06 as cd ," +
                        "CASE(T01.field06) WHEN 'D' THEN T01.field05 ELSE 0 END as Debit ,CASE(T01.field06) WHEN 'C' THEN T01.field05 ELSE " +
                        "0 END as Credit ,T01.field05 as vouamt,T41.FIELD21 as T41F21,T41.FIELD06 as T41F06,  T41.FIELD04 as T41F04," +
                        "CASE WHEN SUBSTRING(T41.FIELD01, 1, 2) IN ('PP','PR', 'HP') THEN  T41.FIELD10 ELSE T41.FIELD12 END as T41F12 ," +
                        "T41.FIELD16 as T41F16 ,T41.FIELD30 AS T41F30,T41.FIELD31 as T41F31 ,T41.FIELD15 as NARR,'' as BALANCE FROM T01 " +
                        "T01  LEFT JOIN T41 T41 on T41.FIELD01 = T01.FIELD01 LEFT JOIN M01 AM on AM.FIELD01 = T01.FIELD04  WHERE " +
                        "T01.FIELD03 = @cAccCode  AND (T01.FIELD02 BETWEEN CONVERT(Date,'" + fromDate + "') AND CONVERT(Date,'" + toDate + "'))" +
                        "  AND ISNULL(T01.FIELD75,'')='' ORDER BY T01.FIELD02 ASC, T01.FIELD06,T41.FIELD12";

                AppUtils.QueryTask ledger_query_run = new AppUtils.QueryTask();
                Object ledger_query_obj = ledger_query_run.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ledger_query}).get();

                Statement ledger_query_stmt = ((Statement) ledger_query_obj);
                ResultSet ledger_query_rslt = ledger_query_stmt.getResultSet();

                if (ledger_query_rslt.first()) {
                    while (!ledger_query_rslt.isAfterLast()) {

                        HashMap<String, String> map = new HashMap<>();
                        map.put("vcode", ledger_query_rslt.getString("VCODE"));
                        map.put("voudate", ledger_query_rslt.getString("T01F02"));
                        // The two-letter type code is turned into a readable name through
                        // AppUtils.voucherTypeName before it is stored for the adapter.
                        map.put("voutype", AppUtils.voucherTypeName(ledger_query_rslt.getString("VType")));
                        map.put("vouno", ledger_query_rslt.getString("T41F12"));
                        map.put("narr", ledger_query_rslt.getString("narr"));
                        map.put("vouamt", ledger_query_rslt.getString("vouamt"));
                        map.put("cd", ledger_query_rslt.getString("cd"));
                        rows.add(map);

                        // Only the flags C and D are counted; for example rows C 200, D 50 and C
                        // 30 give a total credit of 230 and a total debit of 50, and a null flag
                        // throws and fails the whole load.
                        if (ledger_query_rslt.getString("cd").equals("C")) {
                            totalCredit = totalCredit + Double.valueOf(ledger_query_rslt.getString("vouamt"));
                        } else if (ledger_query_rslt.getString("cd").equals("D")) {
                            totalDebit = totalDebit + Double.valueOf(ledger_query_rslt.getString("vouamt"));

                        }
                        ledger_query_rslt.next();
                    }
                }
                ledger_query_stmt.close();

            } catch (Exception exception) {
                Log.e("doInBackground", "doInBackground: exceptopn " + exception.getMessage());
                failed = true;
            }
            // The return value is ignored; results reach onPostExecute only through this task's
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            if (failed) {
                Toast.makeText(LedgerActivity.this, "Unable To Load Ledger", Toast.LENGTH_LONG).show();
                return;
            }

            // The sign picks the column: a zero or positive balance goes in the credit column, a
            // negative one appears as its magnitude in the debit column, so -250.5 shows as a
            // debit of 250.5, and the other column gets a dash.
            if (openingBalance >= 0.00) {

                openingCreditText.setText(String.valueOf(AppUtils.amountFormat.format(Math.abs(openingBalance))));
                openingDebitText.setText("-");
            } else if (openingBalance < 0.00) {
                openingDebitText.setText(String.valueOf(AppUtils.amountFormat.format(Math.abs(openingBalance))));
                openingCreditText.setText("-");
            }


            if (closingBalance >= 0.00) {

                closingCreditText.setText(String.valueOf(AppUtils.amountFormat.format(Math.abs(closingBalance))));
                closingDebitText.setText("-");

            } else if (closingBalance < 0.00) {
                closingDebitText.setText(String.valueOf(AppUtils.amountFormat.format(Math.abs(closingBalance))));
                closingCreditText.setText("-");

            }

            // These totals are the row sums from the ledger query, not the summary query's
            // periodCredit and periodDebit.
            totalCreditText.setText(String.valueOf(AppUtils.amountFormat.format(totalCredit)));
            totalDebitText.setText(String.valueOf(AppUtils.amountFormat.format(totalDebit)));

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LedgerActivity.this, LinearLayoutManager.VERTICAL, false);
            ledgerList.setLayoutManager(linearLayoutManager);
            // Rows are copied over on the main thread, and a new adapter is attached for every
            // load.
            ledgerRows.clear();
            ledgerRows.addAll(rows);
            ledgerAdapter = new LedgerAdapter(LedgerActivity.this, ledgerRows,LedgerActivity.this);
            ledgerList.setAdapter(ledgerAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger);

        progressDialog = new ProgressDialog(LedgerActivity.this);

        backButton = findViewById(R.id.ivBack);
        headerTitle = findViewById(R.id.tvHeaderTitle);

        // The back arrow is hidden on this screen, leaving only the header title.
        backButton.setVisibility(View.INVISIBLE);
        headerTitle.setText("Ledger");

        fromDateButton = findViewById(R.id.dtfrom);
        toDateButton = findViewById(R.id.dtto);
        openingCreditText = findViewById(R.id.tvopcr);
        openingDebitText = findViewById(R.id.tvopdb);
        totalCreditText = findViewById(R.id.tvcr);
        totalDebitText = findViewById(R.id.tvdb);
        closingCreditText = findViewById(R.id.tvclcr);
        closingDebitText = findViewById(R.id.tvcldb);

        try {

            // Converts the query-format year bounds to display format; if parsing fails the
            // buttons keep their layout text, but fromDate and toDate are still set below.
            fromDateButton.setText(AppUtils.displayDateFormat.format(AppUtils.queryDateFormat.parse(AppUtils.financialYearStart)));
            toDateButton.setText(AppUtils.displayDateFormat.format(AppUtils.queryDateFormat.parse(AppUtils.financialYearEnd)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        fromDate = AppUtils.financialYearStart;
        toDate = AppUtils.financialYearEnd;

        ledgerList = findViewById(R.id.rclist);

        swipeRefresh = findViewById(R.id.swaplayout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An AsyncTask instance runs once only, so every refresh creates a new task; the
                // swipe spinner is stopped at once and the progress dialog shows the load instead.
                new LedgerLoadTask().execute();
                swipeRefresh.setRefreshing(false);
            }
        });

        new LedgerLoadTask().execute();

    }

    /**
     * Its View parameter fits an android:onClick handler; it records which button was tapped and
     * opens the picker in from-mode (999) or to-mode (998).
     */
    public void setDate(View view) {
        Button btn = (Button) view;
        selectedButtonId = String.valueOf(btn.getId());
        int cate;

        String fromID = String.valueOf(fromDateButton.getId());
        if (fromID.equals(selectedButtonId)) {
            cate = 999;
        } else {
            cate = 998;
        }

        showDatePicker(cate);
    }

    public void showclick(View view) {

        try {
            String message;
            String from = fromDateButton.getText().toString();
            String to = toDateButton.getText().toString();
            // Only checks that both buttons show text; the load itself reads fromDate and toDate,
            // not the button text.
            if (!from.isEmpty() && !to.isEmpty()) {
                new LedgerLoadTask().execute();

            } else {
                message = getString(R.string.msg_dtrange);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            String message = ex.getMessage();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }


    }

}
