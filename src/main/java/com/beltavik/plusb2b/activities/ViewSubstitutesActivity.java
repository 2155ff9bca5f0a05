/*
 * Shows the generic substitutes for a product. onCreate reads the product code, cart position and
 * generic code, either from intent extras or from a passed cart map, and then starts
 * LoadSubstitutesTask. That task queries matching products on a background thread, builds one map
 * per row, and hands them to the UI thread, which fills the header texts and a CompositionAdapter
 * list. When the screen is opened from search, FetchTopSubstituteTask also runs and rebuilds
 * cartItem from the product's own row. Both tasks share one progress dialog, and tapping the cart
 * area returns RESULT_OK to the caller.
 */
package com.beltavik.plusb2b.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.CompositionAdapter;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewSubstitutesActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares the value and it outlives this activity; if neither CartObj
     * nor FIELD01 arrives, the previous value stays.
     */
    public static boolean fromSearch;
    public static double priceValue;
    HashMap<String, String> cartItem;
    LinearLayout cartLayout;
    LinearLayout compositionLayout;
    RecyclerView compositionList;
    TextView detailText1;
    TextView detailText2;
    TextView detailText3;
    TextView formulaText;
    ImageView backButton;
    CompositionAdapter substituteAdapter;
    TextView headerTitle;
    ProgressDialog progressDialog;
    TextView proceedButton;
    ArrayList<HashMap<String, String>> substitutes = new ArrayList<>();
    TextView noCompositionText;
    /**
     * Start as empty strings so they can still go into queries when no extra or cart map supplies
     * them.
     */
    String productCode = "";
    String position = "";
    String substituteCode = "";

    // Doubles single quotes so a value cannot end the SQL string literal early.
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil; null passes through and string concatenation then
        // writes the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_substitutes);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("CartObj")) {
                this.cartItem = (HashMap) getIntent().getSerializableExtra("CartObj");
                fromSearch = false;
            }
            // This check runs after the CartObj check, so when both extras are present fromSearch
            // ends true.
            if (extras.containsKey("FIELD01")) {
                this.productCode = getIntent().getStringExtra("FIELD01");
                fromSearch = true;
            }
            if (extras.containsKey("VS")) {
                this.substituteCode = getIntent().getStringExtra("VS");
            }
        }
        this.backButton = findViewById(R.id.ivBack);
        this.headerTitle = findViewById(R.id.tvHeaderTitle);
        this.headerTitle.setText("Generics");
        this.proceedButton = findViewById(R.id.btnProceed);
        this.cartLayout = findViewById(R.id.llGOTOCART);
        this.formulaText = findViewById(R.id.tvFormula);
        this.detailText1 = findViewById(R.id.tvgenf03);
        this.detailText2 = findViewById(R.id.tvgenf05);
        this.detailText3 = findViewById(R.id.tvgenf06);
        this.compositionList = findViewById(R.id.lvCompistion);
        this.progressDialog = new ProgressDialog(this);
        this.noCompositionText = findViewById(R.id.tvNocomposition);
        this.compositionLayout = findViewById(R.id.llcomposition);
        // Cart map values override the extras read above; the map must hold FIELD01 and position,
        // or toString throws on the missing value.
        if (this.cartItem != null) {
            this.productCode = this.cartItem.get("FIELD01").toString();
            this.position = this.cartItem.get("position").toString();
            this.substituteCode = this.cartItem.get("VS");
        }
        if (fromSearch) {
            // execute uses AsyncTask's serial executor while LoadSubstitutesTask uses the thread
            // pool, so the two tasks may run at the same time.
            new FetchTopSubstituteTask().execute(new String[]{this.substituteCode});
        }
        try {
            new LoadSubstitutesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.substituteCode});
        } catch (Exception e) {
            Log.e("add cart exception", "AddToCart: " + e.getMessage());
            e.printStackTrace();
        }
        this.cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Resets the shared search filter before returning RESULT_OK and closing the
                // screen.
                SearchFragment.filterMode = "ALL";
                setResult(RESULT_OK);
                finish();
                Log.e("Click", "onClick: click");
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads up to 100 other products under the given generic code, cheapest first, into
     * substitutes, then builds the list on the UI thread.
     */
    public final class LoadSubstitutesTask extends AsyncTask<String, Integer, Void> {
        String queryText = "";
        Statement statement = null;

        @Override
        protected final Void doInBackground(String... params) {
            try {
                String code = params[0];
                AppUtils.genericsFlag.equals("Y");
                // Rows are products whose FIELD41 matches the generic code, excluding productCode
                // itself. FinalRate is FIELD66 less discper percent, e.g. 200 with discper 10
                // gives 200 - 20 = 180, and rows sort ascending on it. Every row joins the same
                // dm01 record, so the formula and GENF columns match across rows.
                String query = "Select top 100 isnull(dm01.FIELD02,'') as FIELD02_FORLMULA,isnull(m21.FIELD01,'') as FIELD01,isnull(m21.FIELD02 ,'')  as FIELD02,isnull(dm01.FIELD03,'') as GENF03,isnull(dm01.FIELD05,'') as GENF05,isnull(dm01.FIELD06,'') as GENF06,FIELD28,m21.FIELD11,m21.FIELD12,isnull(m21.FIELD66,0) as  FIELD66,m21.discper as DISCOUNT,isnull(m32.FIELD02,'') as CMPNAME,isnull(m32g.FIELD02,'') as CatName,isnull(m21.FIELD03,'') as FIELD03,isnull(FIELD66,0)-(isnull(FIELD66,0)*isnull(discper,0)/100) as FinalRate,isnull(m01.FIELD02,'') as Type,isnull(m21.FIELD41,'') as VS,ISNULL(m21.FIELD98,0) -  ISNULL(m21.FIELD98T,0) as AvailQty from AKMEDM01  dm01  inner Join M21  m21 on  m21.FIELD41 = dm01.FIELD01 Left join AKMEDM01 m01  On m01.FIELD01=m21.FIELD43  left join RKACCM32 m32 on m32.FIELD01 = m21.FIELD11 and m32.FIELD10 = 'G' left join RKACCM32 m32g on m32g.FIELD01 = m21.FIELD12 and m32g.FIELD10 = 'C' where dm01.FIELD01='"
                        + escapeSql(code) + "' and m21.FIELD01 != '" + escapeSql(ViewSubstitutesActivity.this.productCode) + "'  Order By FinalRate";
                // get() blocks this background thread until the query task returns its Statement,
                // whose current result set is then read.
                ResultSet resultSet = ((Statement) new AppUtils.QueryTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query}).get()).getResultSet();
                // Walks rows with first() and next() until isAfterLast(); an empty result skips
                // the loop and leaves substitutes empty.
                if (resultSet.first()) {
                    while (!resultSet.isAfterLast()) {
                        HashMap<String, String> map = new HashMap<>();
                        // Each row gets a fixed key set. FinalRate is copied under both FinalRate
                        // and FinalRatetotal, image is "0", and Code, CACTION and position start
                        // empty.
                        map.put("FIELD02-FORMULA", resultSet.getString("FIELD02_FORLMULA"));
                        map.put("FIELD01", resultSet.getString("FIELD01"));
                        map.put("FIELD02", resultSet.getString("FIELD02"));
                        map.put("FIELD28", resultSet.getString("FIELD28"));
                        map.put("FIELD66", resultSet.getString("FIELD66"));
                        map.put("Discount", resultSet.getString("DISCOUNT"));
                        map.put("CMPNAME", resultSet.getString("CMPNAME"));
                        map.put("CATNAME", resultSet.getString("CatName"));
                        map.put("Packing", resultSet.getString("FIELD03"));
                        map.put("FinalRate", resultSet.getString("FinalRate"));
                        map.put("Type", resultSet.getString("Type"));
                        map.put("FIELD11", resultSet.getString("FIELD11"));
                        map.put("FIELD12", resultSet.getString("FIELD12"));
                        map.put("FinalRatetotal", resultSet.getString("FinalRate"));
                        map.put("AvailQty", resultSet.getString("AvailQty"));
                        map.put("image", "0");
                        map.put("VS", resultSet.getString("VS"));
                        map.put("Code", "");
                        map.put("CACTION", "");
                        map.put("position", "");
                        map.put("GENF03", resultSet.getString("GENF03"));
                        map.put("GENF05", resultSet.getString("GENF05"));
                        map.put("GENF06", resultSet.getString("GENF06"));
                        ViewSubstitutesActivity.this.substitutes.add(map);
                        Log.e("list size", "doInBackground: " + ViewSubstitutesActivity.this.substitutes.size());
                        resultSet.next();
                    }
                }
                // Closing the statement also closes the result set read above.
                resultSet.getStatement().close();
                // View changes must run on the main thread, so the header and adapter are set up
                // there after all rows are collected.
                ViewSubstitutesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ViewSubstitutesActivity activity = ViewSubstitutesActivity.this;
                            // No rows shows the empty message and hides the composition block, and
                            // no adapter is attached.
                            if (activity.substitutes == null || activity.substitutes.size() <= 0) {
                                activity.noCompositionText.setVisibility(View.VISIBLE);
                                activity.compositionLayout.setVisibility(View.GONE);
                                return;
                            }
                            activity.noCompositionText.setVisibility(View.GONE);
                            activity.compositionLayout.setVisibility(View.VISIBLE);
                            // The first row stands for all rows because the formula and GENF
                            // values come from the same dm01 record; each detail text is hidden
                            // when its value is empty.
                            HashMap<String, String> first = activity.substitutes.get(0);
                            activity.formulaText.setText(first.get("FIELD02-FORMULA").toString());
                            if (first.containsKey("GENF03") && !first.get("GENF03").isEmpty()) {
                                activity.detailText1.setVisibility(View.VISIBLE);
                                activity.detailText1.setText(first.get("GENF03"));
                            } else {
                                activity.detailText1.setVisibility(View.GONE);
                            }
                            if (first.containsKey("GENF05") && !first.get("GENF05").isEmpty()) {
                                activity.detailText2.setVisibility(View.VISIBLE);
                                activity.detailText2.setText(first.get("GENF05"));
                            } else {
                                activity.detailText2.setVisibility(View.GONE);
                            }
                            if (first.containsKey("GENF06") && !first.get("GENF06").isEmpty()) {
                                activity.detailText3.setVisibility(View.VISIBLE);
                                activity.detailText3.setText(first.get("GENF06"));
                            } else {
                                activity.detailText3.setVisibility(View.GONE);
                            }
                            LinearLayoutManager manager = new LinearLayoutManager(activity);
                            activity.compositionList.setLayoutManager(manager);
                            // The adapter receives the shared substitutes list together with this
                            // activity's productCode, position and cartLayout.
                            activity.substituteAdapter = new CompositionAdapter(activity, activity.substitutes, activity.productCode, activity.position, activity.cartLayout);
                            activity.compositionList.setAdapter(activity.substituteAdapter);
                        }
                    });
            } catch (Exception e) {
                // Any failure, including a null result set, is only printed, so the list and the
                // empty message are left as they were.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            ViewSubstitutesActivity.this.progressDialog.dismiss();
        }

        @Override
        protected final void onPreExecute() {
            // The dialog is non-cancelable so it stays up until onPostExecute; the same dialog
            // object serves both tasks.
            ViewSubstitutesActivity.this.progressDialog.setMessage("Loading...");
            ViewSubstitutesActivity.this.progressDialog.setTitle(R.string.app_name);
            ViewSubstitutesActivity.this.progressDialog.setCancelable(false);
            ViewSubstitutesActivity.this.progressDialog.show();
        }
    }

    /**
     * For a product opened from search, rebuilds cartItem by querying that product's own row under
     * the generic code.
     */
    public final class FetchTopSubstituteTask extends AsyncTask<String, Integer, Void> {
        ResultSet resultSet;
        String queryText = "";
        Statement statement = null;

        @Override
        protected final Void doInBackground(String... params) {
            // Does nothing unless no cart map arrived and productCode is non-empty, so a cart map
            // passed in is never replaced.
            if (ViewSubstitutesActivity.this.cartItem == null && ViewSubstitutesActivity.this.productCode != null && !ViewSubstitutesActivity.this.productCode.isEmpty()) {
                try {
                    // Same pricing as the substitute query, but it matches m21.FIELD01 equal to
                    // productCode and also reads prdimg.
                    String query = "Select top 100 isnull(dm01.FIELD02,'') as FIELD02_FORLMULA,isnull(m21.FIELD01,'') as FIELD01,isnull(m21.FIELD02 ,'')  as FIELD02,FIELD28,isnull(m21.FIELD66,0) as  FIELD66,m21.discper as DISCOUNT,isnull(m32.FIELD02,'') as CMPNAME,isnull(m21.FIELD03,'') as FIELD03,isnull(FIELD66,0)-(isnull(FIELD66,0)*isnull(discper,0)/100) as FinalRate,isnull(m05.FIELD02,'') as Type,isnull(m21.FIELD41,'') as VS,isnull(prdimg,'') as prdimg   from AKMEDM01  dm01  inner Join RKACCM21  m21 on  m21.FIELD41 = dm01.FIELD01 Left join AKMEDM01 m05  On m05.FIELD01=m21.FIELD43  left join RKACCM32 m32 on m32.FIELD01 = m21.FIELD11 and m32.FIELD10 = 'G' where dm01.FIELD01='"
                            + escapeSql(params[0]) + "' and m21.FIELD01 = '" + escapeSql(ViewSubstitutesActivity.this.productCode) + "' Order By FinalRate";
                    this.resultSet = ((Statement) new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query})
                            .get()).getResultSet();
                    // Only the first row is read. Prices are parsed as doubles and formatted with
                    // AppUtils.priceFormat after a currency sign, and the discount gets a suffix,
                    // e.g. 10 becomes 10%OFF.
                    if (this.resultSet != null && this.resultSet.first()) {
                        ViewSubstitutesActivity.this.cartItem = new HashMap<>();
                        ViewSubstitutesActivity.this.cartItem.put("FIELD02", this.resultSet.getString("FIELD02"));
                        ViewSubstitutesActivity.this.cartItem.put("CMPNAME", this.resultSet.getString("CMPNAME"));
                        ViewSubstitutesActivity.this.cartItem.put("FIELD66", "\u20b9" + AppUtils.priceFormat.format(Double.valueOf(this.resultSet.getString("FIELD66"))));
                        ViewSubstitutesActivity.this.cartItem.put("FinalRate", "\u20b9" + AppUtils.priceFormat.format(Double.valueOf(this.resultSet.getString("FinalRate"))));
                        ViewSubstitutesActivity.this.cartItem.put("Discount", this.resultSet.getString("DISCOUNT") + "%OFF");
                        // prdimg is stored only when non-empty, so the key is absent for rows
                        // without one.
                        if (!this.resultSet.getString("prdimg").isEmpty()) {
                            ViewSubstitutesActivity.this.cartItem.put("prdimg", this.resultSet.getString("prdimg"));
                        }
                        // A null Type or one of five characters or fewer gives "". Otherwise the
                        // last five characters decide: "ABC SYRAP" (length 9) ends in SYRAP and
                        // gives Unit, while any other ending gives Tablet.
                        ViewSubstitutesActivity.this.cartItem.put("Type", (this.resultSet.getString("Type") == null || this.resultSet.getString("Type").length() <= 5) ? "" : this.resultSet.getString("Type").toString().substring(this.resultSet.getString("Type").length() - 5).equals("SYRAP") ? "Unit" : "Tablet");
                    }
                    this.resultSet.getStatement().close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            ViewSubstitutesActivity.this.progressDialog.dismiss();
        }

        @Override
        protected final void onPreExecute() {
            ViewSubstitutesActivity.this.progressDialog.setMessage("Loading...");
            ViewSubstitutesActivity.this.progressDialog.setTitle(R.string.app_name);
            ViewSubstitutesActivity.this.progressDialog.setCancelable(false);
            ViewSubstitutesActivity.this.progressDialog.show();
        }
    }
}
