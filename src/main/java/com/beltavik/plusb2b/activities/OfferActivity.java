/*
 * Lists the offers that apply to one product, its category or its group. onCreate reads the three
 * codes from the intent extras and starts OfferLoadTask. That task queries the offer tables in the
 * background and maps each row by its FLAG into Bonus, Discount or AMT. On the main thread it
 * swaps the rows into offers and builds a fresh OfferAdapter. Pull-to-refresh reruns the task with
 * the same codes, and an empty result shows the no-offer layout instead of the list.
 */
package com.beltavik.plusb2b.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.OfferAdapter;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferActivity extends AppCompatActivity {

    ImageView backButton;
    TextView headerTitle;
    RecyclerView recyclerView;
    LinearLayout noOfferLayout;
    SwipeRefreshLayout swipeRefresh;
    AppCompatSpinner spinner;
    OfferAdapter adapter;
    ProgressDialog progressDialog;
    String productCode = "";
    String categoryCode = "";
    String groupCode = "";
    /**
     * Backing list for the adapter, replaced as a whole by each finished load.
     */
    ArrayList<HashMap<String, String>> offers = new ArrayList<>();
    List<HashMap<String, String>> offerList = new ArrayList<>();

    /**
     * Holds the mcode of the entry last picked in the spinner.
     */
    String selectedMcode = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Doubles single quotes so each code stays inside its quoted literal in the query; a missing
     * extra arrives as null and becomes the text null.
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    final class OfferLoadTask extends AsyncTask {
        // filled here in the background, then put into offers on the main thread
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        /**
         * Runs on the task's background thread but hands the SQL to AppUtils.QueryTask on the
         * thread pool and waits with get() for its Statement; it always returns null, the rows
         * reaching the UI through the rows field.
         */
        private String queryOffers(String... param) {
            String prdCode = param[0];
            String cateCode = param[1];
            String grpCode = param[2];
            try {
                // Keeps offers whose m06.FIELD08 equals any of the three codes, whose FIELD18 is
                // not Y (null counts as N), and whose FIELD04 to FIELD05 range, both ends
                // included, contains today's date at the fixed +05:30 offset. The LEFT JOIN keeps
                // m06 rows with no m16 match, their m16 values then null; FromQty adds FIELD12 and
                // m16.FIELD03 with nulls as 0, so 2 and null give 2. Bonus takes m06.FIELD13
                // unless it is 0 or null, else m16.FIELD07; FLAG takes m06.FIELD11 unless null or
                // empty, else m16.FIELD05.
                String sql = "select m06id, FIELD10, FIELD18, FIELD11, ISNULL(FIELD12, 0) +ISNULL(m16.FIELD03, 0) as FromQty, ISNULL(m16.FIELD04, 0) as ToQty, " +
                        "case when ISNULL(m06.FIELD13, 0) = 0 then m16.FIELD07 else m06.field13 end as Bonus, " +
                        "ISNULL(m06.FIELD13, m16.FIELD07) As Discount, ISNULL(m06.FIELD13, m16.FIELD07) as AMT, " +
                        "case when ISNULL(m06.FIELD11,'') = '' then m16.FiELD05 else m06.FIELD11 end As FLAG, " +
                        "CONVERT(varchar(25), ISNULL(m16id, m06id)) + m06.FIELD01 as ID, m16.* " +
                        "from akmedm06 m06 LEFT JOIN akmedm16  m16 on m16.Field01 = m06.Field01 " +
                        "where m06.FIELD08 IN('" + escapeSqlLiteral(prdCode) + "','" + escapeSqlLiteral(cateCode) + "','" + escapeSqlLiteral(grpCode) + "') " +
                        "AND ISNULL(m06.FIELD18,'N') <> 'Y' " +
                        "AND CONVERT(Date, SWITCHOFFSET(SYSDATETIMEOFFSET(),'+05:30')) between CONVERT(Date, m06.FIELD04) AND CONVERT(Date, m06.FIELD05) ";
                final Statement statement = (Statement) new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{sql}).get();
                final ResultSet rs = statement.getResultSet();
                // first() returns false on an empty result, leaving rows empty; otherwise the loop
                // walks forward until next() moves past the last row.
                if (rs.first()) {
                    while (rs.isAfterLast() == false) {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("FromQty", rs.getString("FromQty"));
                        item.put("ToQty", rs.getString("ToQty"));
                        String flag = rs.getString("FLAG");
                        // The flag picks which one of Bonus, Discount and AMT keeps the query
                        // value, the other two being 0: P or % keep Discount, Q, F or O keep
                        // Bonus, A keeps AMT. Any other flag adds a row with only FromQty and
                        // ToQty; a null FLAG throws here, and the catch below ends the read with
                        // the rows added so far.
                        if (flag.equals("P") || flag.equals("%")) {
                            item.put("Bonus", "0");
                            item.put("Discount", rs.getString("Discount"));
                            item.put("AMT", "0");
                        } else if (flag.equals("Q") || flag.equals("F") || flag.equals("O")) {
                            item.put("Bonus", rs.getString("Bonus"));
                            item.put("Discount", "0");
                            item.put("AMT", "0");
                        } else if (flag.equals("A")) {
                            item.put("Bonus", "0");
                            item.put("Discount", "0");
                            item.put("AMT", rs.getString("AMT"));
                        }
                        rows.add(item);
                        rs.next();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(final Object[] param) {
            // The cast expects execute to have been given a String array of product, category and
            // group code in that order, as onCreate does.
            return queryOffers((String[]) param);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so rows is copied into offers only after the background
            // read has finished; each task fills its own rows, so a refresh never mixes with an
            // earlier load.
            super.onPostExecute((String) result);
            offers.clear();
            offers.addAll(rows);
            if (offers == null || offers.size() <= 0) {
                noOfferLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            } else {
                noOfferLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are set on every load, so the list shows
                // exactly the latest rows.
                LinearLayoutManager layoutManager = new LinearLayoutManager(OfferActivity.this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new OfferAdapter(OfferActivity.this, offers);
                recyclerView.setAdapter(adapter);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        progressDialog = new ProgressDialog(this, R.style.Custom);

        backButton = findViewById(R.id.ivBack);
        headerTitle = findViewById(R.id.tvHeaderTitle);

        recyclerView = findViewById(R.id.rvOffer);
        noOfferLayout = findViewById(R.id.llNoOffer);
        swipeRefresh = findViewById(R.id.refresh);
        spinner = findViewById(R.id.mlist);

        Bundle bundle = getIntent().getExtras();
        // Without extras the three codes stay empty strings; a key missing inside the bundle gives
        // null instead.
        if (bundle != null) {
            productCode = bundle.getString("prd_Code");
            categoryCode = bundle.getString("Cate_Code");
            groupCode = bundle.getString("Grp_Code");
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Each spinner entry is read as a HashMap holding mcode; nothing is stored when
                // nothing is selected.
                HashMap map = (HashMap) parent.getAdapter().getItem(i);
                selectedMcode = (String) map.get("mcode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // The first load starts once the views and codes are ready; execute uses AsyncTask's
        // default serial executor, not the thread pool.
        new OfferLoadTask().execute(new String[]{productCode, categoryCode, groupCode});

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new OfferLoadTask().execute(new String[]{productCode, categoryCode, groupCode});
                // The refresh indicator is hidden at once while the new load is still running; the
                // list changes when onPostExecute runs.
                swipeRefresh.setRefreshing(false);
            }
        });
        headerTitle.setText("DEAL");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
