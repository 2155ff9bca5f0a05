/*
 * Shows one product received as a serialized map, lets the user choose a quantity in steps of its
 * packing size, and saves that quantity to the local ProductMaster table. onCreate fills the
 * labels from the map, starts LoadImagesTask to fetch the product's image names into the shared
 * AppUtils.imageList, and starts a timer that cycles the ViewPager through them. The quantity
 * EditText is the centre of the screen: the plus and minus buttons, their long-press repeat
 * threads and their release handlers only set its text. Its TextWatcher then recomputes the totals
 * in productData, refreshes the price labels and updates the database row. The add button inserts
 * or updates the row and then closes through onBackPressed, whose behaviour depends on the static
 * source.
 */
package com.beltavik.plusb2b.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.SlidingImagesAdapter;
import com.beltavik.plusb2b.callbacks.StringCallback;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onPostExecute passes this activity to SlidingImagesAdapter as its callback, and onString opens
 * the full-screen viewer for the chosen image.
 */
public class ProductDescriptionActivity extends AppCompatActivity implements StringCallback {

    /**
     * Static so that onCreate can cancel a timer started by an earlier instance of this activity
     * before it schedules a new one.
     */
    static Timer slideshowTimer;
    /**
     * Both values are in milliseconds: the first slide change comes after 500 ms, and later ones
     * every 3000 ms.
     */
    final long initialDelay = 500;
    final long period = 3000;
    ProgressBar progressBar;
    LinearLayout sliderDots;
    /**
     * The map taken from the "ListObject" extra. It is read and written by every handler, and it
     * holds strings and numbers mixed, which is why values go through String.valueOf or toString
     * before parsing.
     */
    HashMap<String, Object> productData;
    TextView addButton, tabNameView, companyNameView, mrpView, finalMrpView, discountView, priceView, descriptionView, packingView;
    EditText qtyEdit;
    ImageView addQtyButton, removeQtyButton, doneIcon;
    RelativeLayout offerView;
    ViewPager viewPager;
    SlidingImagesAdapter imageAdapter;
    /**
     * Set in onPostExecute. Until then it is 0 and dotViews is empty, so onPageSelected has no
     * dots to update.
     */
    int pageCount;
    Toolbar toolbar;
    /**
     * saveAmount is computed in onCreate as MrpTotal minus FinalTotalAmount.
     */
    double baseAmount = 0, saveAmount = 0;
    ImageView dotViews[] = new ImageView[0];
    /**
     * Compared in onBackPressed with "Cart", "Order" and "GCP" to decide how the activity closes.
     * Because it is static, its value is shared by all instances and stays until it is reassigned.
     */
    public static String source = "";
    /**
     * Written on the main thread and read by the long-press worker threads, hence volatile.
     */
    volatile boolean pressing = false;

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    static String escapeSql(Object value) {
        // For example, the text a'b becomes a''b, so the quote stays inside the literal instead of
        // ending it.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void onString(String s) {
        // Passes both the tapped image and the whole shared list, so the viewer can show the
        // chosen image among the others.
        Intent iImage = new Intent(this, FullImageActivity.class);
        iImage.putExtra("imgurl", s);
        iImage.putExtra("imageList", AppUtils.imageList);
        startActivity(iImage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through the same source-based handling as the back key.
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // For "Cart" and "Order" the activity just finishes. "GCP" also sets RESULT_OK for a
        // caller that started it for a result. Any other source uses the default back handling.
        if (source.equals("Cart")) {
            finish();
        } else if (source.equals("Order")) {
            finish();
        } else if (source.equals("GCP")) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);
        progressBar = new ProgressBar(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            productData = (HashMap<String, Object>) extras.getSerializable("ListObject");

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title is taken from FIELD02, the same value shown in tabNameView below.
            getSupportActionBar().setTitle(String.valueOf(productData.get("FIELD02")));
            getSupportActionBar().show();
            getSupportActionBar();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable img = getResources().getDrawable(R.drawable.icn_back);
            // SRC_ATOP keeps the icon's shape and replaces its colour with icn_back_white.
            img.setColorFilter(getResources().getColor(R.color.icn_back_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(img);
        }

        removeQtyButton = findViewById(R.id.ivRemoveQty);
        addQtyButton = findViewById(R.id.ivAddQty);
        tabNameView = findViewById(R.id.tvTabName);
        companyNameView = findViewById(R.id.tvTabCmpanyName);
        mrpView = findViewById(R.id.tvMRP);
        finalMrpView = findViewById(R.id.tvFinalMRP);
        discountView = findViewById(R.id.tvDiscountTab);
        qtyEdit = findViewById(R.id.tvQty);
        descriptionView = findViewById(R.id.tvDescription);
        addButton = findViewById(R.id.tvAdd);
        doneIcon = findViewById(R.id.ivDone);
        packingView = findViewById(R.id.tvPacking);
        viewPager = findViewById(R.id.viewPager);
        sliderDots = findViewById(R.id.SliderDots);
        offerView = findViewById(R.id.offerview);
        priceView = findViewById(R.id.tvPrice);

        // All map parsing sits in this one try. A missing key or an unparsable number stops the
        // rest of this block, but the listeners below are still attached.
        try {
            // CACTION "A" is the state the add button sets after inserting the row. It is then
            // shown as already added, and later adds update the row instead of inserting it.
            if (productData.get("CACTION").equals("A")) {
                doneIcon.setVisibility(View.VISIBLE);
                addButton.setText("Already Added");
            } else {
                doneIcon.setVisibility(View.GONE);
                addButton.setText("Add to Cart");
            }

            tabNameView.setText(String.valueOf(productData.get("FIELD02")));
            companyNameView.setText(String.valueOf(productData.get("CMPNAME")));
            // Integer.parseInt needs quantityFormat to give a whole number here. If it does not,
            // the catch below ends this block.
            packingView.setText("Packing: " + Integer.parseInt(AppUtils.quantityFormat.format(Double.valueOf(String.valueOf(productData.get("Packing"))))));
            priceView.setText("\u20B9 " + productData.get("FinalRate"));

            String qty = String.valueOf(AppUtils.quantityFormat.format(Double.valueOf(String.valueOf(productData.get("FIELD07")))));
            qtyEdit.setText(qty);
            // For example, MrpTotal 120 and FinalTotalAmount 100 give 20. The result is stored as
            // SaveAmount so the discount label can read it back.
            saveAmount = (Double.valueOf(String.valueOf(productData.get("MrpTotal"))) - Double.valueOf(String.valueOf(productData.get("FinalTotalAmount"))));
            productData.put("SaveAmount", saveAmount);
            mrpView.setText("\u20B9" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(productData.get("FIELD64")))));
            mrpView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            discountView.setText("Save \u20B9" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(productData.get("SaveAmount")))));
            // The MRP and the savings are shown only when AppUtils.lmrp is "Y".
            if (AppUtils.lmrp.equals("Y")) {
                mrpView.setVisibility(View.VISIBLE);
                discountView.setVisibility(View.VISIBLE);
            } else {
                mrpView.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
            }
            finalMrpView.setText("\u20B9" + AppUtils.amountFormat.format(Double.valueOf(String.valueOf(productData.get("FinalTotalAmount")))));
            if (productData.get("prddesc") != null)
                descriptionView.setText(String.valueOf(productData.get("prddesc")));

            new LoadImagesTask().execute();

            if (AppUtils.imageList.size() > 0) {
                if (slideshowTimer != null && slideshowTimer != null) {
                    slideshowTimer.cancel();
                    slideshowTimer = null;
                }

                // Advances the image slider, wrapping back to the first image
                final Handler handler = new Handler();
                final Runnable slideshowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (viewPager.getCurrentItem() < AppUtils.imageList.size() - 1)
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        else
                            viewPager.setCurrentItem(0);
                    }
                };
                // The timer keeps firing until it is cancelled, which happens here the next time
                // onCreate runs.
                slideshowTimer = new Timer();
                slideshowTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(slideshowRunnable);
                    }
                }, initialDelay, period);
            }
            // When FIELD06 is non-empty, its value replaces the packing label set earlier from
            // "Packing".
            if ((productData.get("FIELD06").toString() != null) && (!productData.get("FIELD06").toString().isEmpty())) {
                packingView.setText("Packing: " + Integer.parseInt(AppUtils.quantityFormat.format(Double.valueOf(String.valueOf(productData.get("FIELD06").toString())))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                for (int c = 0; c < pageCount; c++) {
                    dotViews[c].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dot));
                }
                dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.active_dot));
            }
        });
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String quantityValue = s.toString();
                // Changes are recorded only when the text is non-empty, no long press is running,
                // and the value is at least Packing. For example, with Packing 5, typing 3 changes
                // nothing, while typing 10 recomputes everything.
                if (!quantityValue.isEmpty() && pressing == false && Double.valueOf(quantityValue) >= (Double.valueOf(productData.get("Packing").toString()))) {


                    productData.put("CartTotalQTY", quantityValue);
                    // FIELD22 × quantity gives the MRP total and FinalRate × quantity gives the
                    // amount. For example, 12 and 10 at quantity 10 give 120 and 100, so the
                    // saving is 20.
                    double mrptotal = (Double.valueOf(productData.get("FIELD22").toString()) * Double.valueOf(quantityValue));
                    double amount = (Double.valueOf(productData.get("FinalRate").toString()) * Double.valueOf(quantityValue));
                    double saveamount = mrptotal - amount;

                    // The quantity is stored under FIELD07, Tabtotal, position and CartTotalQTY.
                    // Tabtotal is the value that the plus and minus tap handlers read.
                    productData.put("FIELD07", quantityValue);
                    productData.put("MrpTotal", String.valueOf(AppUtils.amountFormat.format(Double.valueOf(mrptotal))));
                    productData.put("SaveAmount", saveamount);
                    productData.put("FinalTotalAmount", String.valueOf(AppUtils.amountFormat.format(Double.valueOf(amount))));
                    productData.put("Tabtotal", quantityValue);
                    productData.put("position", String.valueOf(quantityValue));

                    Log.e("qty", "qty: " + quantityValue + "," + productData.get("Tabtotal").toString() + productData.get("FIELD01").toString());
                    // Each accepted change writes Tabtotal into FIELD28 of the row keyed by
                    // FIELD01. A DatabaseHelper is opened and closed for each change.
                    DatabaseHelper dbHelper = new DatabaseHelper(ProductDescriptionActivity.this);
                    dbHelper.execute("Update ProductMaster  set FIELD28='" + escapeSql(productData.get("Tabtotal").toString()) + "'  Where FIELD01='" + escapeSql(productData.get("FIELD01")) + "'");
                    dbHelper.close();

                    productData.put("SaveAmount", saveamount);
                    // Refreshes the labels from the values just stored in the map.
                    discountView.setText("Save \u20B9" + AppUtils.amountFormat.format(productData.get("SaveAmount")));
                    finalMrpView.setText("\u20B9" + AppUtils.amountFormat.format(Double.valueOf(productData.get("FinalTotalAmount").toString())));
                    discountView.setText("Save \u20B9" + AppUtils.amountFormat.format(productData.get("SaveAmount")));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String quantityValue = qtyEdit.getText().toString().trim();

            }
        });
        qtyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting all the text means the next typed digits replace the old quantity.
                qtyEdit.selectAll();
            }
        });
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for IME_ACTION_NEXT leaves the default focus move in place.
                // Every other editor action is consumed and does nothing else.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    return false;
                }
                return true;
            }
        });
        qtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    qtyEdit.selectAll();
            }
        });
        addQtyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {

                // While pressing is true, onTextChanged records nothing. The touch listener clears
                // it on ACTION_UP or ACTION_CANCEL and applies one final step, so only that last
                // value is stored.
                pressing = true;

                // Each long press starts a new thread. The loop stops once pressing is cleared.
                Runnable r = new Runnable() {

                    @Override
                    public void run() {

                        // This loop runs on a worker thread every 500 ms until ACTION_UP or
                        // ACTION_CANCEL clears pressing. Each step is posted back through the view
                        // because the EditText may only be changed on the main thread.
                        while (pressing) {

                            try {

                                Thread.sleep(500);  // decrease sleep time to increase the auto fire speed.

                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }

                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!pressing)
                                        return; // released while this step was queued
                                    // Each repeat adds Packing to the current text. For example,
                                    // 10 with Packing 5 becomes 15, then 20 after another 500 ms.
                                    // The TextWatcher ignores these changes while pressing is
                                    // true.
                                    final int result = (int) Double.valueOf(qtyEdit.getText().toString()).doubleValue() + (AppUtils.toInt(productData.get("Packing").toString()));
                                    qtyEdit.setText(AppUtils.quantityFormat.format(result));
                                }
                            });


                        }
                    }
                };

                Thread th = new Thread(r);
                th.start();


                // Returning true consumes the long press, so the single-step onClick does not also
                // run.
                return true;
            }
        });
        addQtyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On release, pressing is cleared first so the TextWatcher accepts the next
                // change, and then one more step is applied. Returning false lets the view still
                // detect clicks and long clicks.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pressing) {
                        pressing = false;
                        final int result = (int) Double.valueOf(qtyEdit.getText().toString()).doubleValue() + (AppUtils.toInt(productData.get("Packing").toString()));
                        qtyEdit.setText(AppUtils.quantityFormat.format(result));
                    }
                }
                return false;
            }
        });

        removeQtyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {

                // Same repeat scheme as the plus button, but it subtracts Packing each time.
                pressing = true;

                Runnable r = new Runnable() {

                    @Override
                    public void run() {

                        while (pressing) {

                            try {

                                Thread.sleep(500);  // decrease sleep time to increase the auto fire speed.

                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }

                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!pressing)
                                        return; // released while this step was queued
                                    final int result = (int) Double.valueOf(qtyEdit.getText().toString()).doubleValue() - (AppUtils.toInt(productData.get("Packing").toString()));
                                    // The result never goes below Packing. For example, 7 with
                                    // Packing 5 gives 2, which max raises to 5.
                                    qtyEdit.setText(AppUtils.quantityFormat.format(Math.max(result, AppUtils.toInt(productData.get("Packing").toString()))));
                                }
                            });

                        }
                    }
                };

                Thread th = new Thread(r);
                th.start();

                return true;
            }
        });
        removeQtyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pressing) {
                        pressing = false;
                        // This final step on release is the one value the TextWatcher stores, and
                        // it is floored at Packing in the same way.
                        final int result = (int) Double.valueOf(qtyEdit.getText().toString()).doubleValue() - (AppUtils.toInt(productData.get("Packing").toString()));
                        qtyEdit.setText(AppUtils.quantityFormat.format(Math.max(result, AppUtils.toInt(productData.get("Packing").toString()))));
                    }
                }
                return false;
            }
        });
        addQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single tap adds Packing to Tabtotal, not to the visible text. For example,
                // Tabtotal 10 with Packing 5 gives 15. Tabtotal changes only when the TextWatcher
                // accepts a value.
                final int result = (int) Double.valueOf(productData.get("Tabtotal").toString()).doubleValue() + (AppUtils.toInt(productData.get("Packing").toString()));
                qtyEdit.setText(AppUtils.quantityFormat.format(result));
            }
        });
        removeQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tabTotal = (int) Double.valueOf(productData.get("Tabtotal").toString()).doubleValue();
                // The value drops only while it is above Packing. For example, 15 becomes 10,
                // while 5 stays 5.
                if (tabTotal > (AppUtils.toInt(productData.get("Packing").toString()))) {
                    tabTotal = tabTotal - (AppUtils.toInt(productData.get("Packing").toString()));
                    qtyEdit.setText(AppUtils.quantityFormat.format(Double.valueOf(tabTotal)));
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only products whose oos is "N" can be added. Otherwise AppUtils.oosText is
                // shown.
                if (productData.get("oos").equals("N")) {
                    DatabaseHelper dbHelper = null;
                    try {
                        // An empty quantity stops here with a toast, so no row is written.
                        if (qtyEdit.getText().toString().isEmpty() || qtyEdit.getText().toString().length() <= 0) {
                            Toast.makeText(ProductDescriptionActivity.this, "Required Quantity", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dbHelper = new DatabaseHelper(ProductDescriptionActivity.this);
                        productData.put("FIELD07", qtyEdit.getText().toString());

                        // The first add inserts a row with FIELD28 set to the quantity, an empty
                        // VIEWSUBSITUDE and OSFLAG 'O'. It then sets CACTION to "A" so that later
                        // adds update that row.
                        if (!productData.get("CACTION").equals("A")) {
                            dbHelper.execute("insert into ProductMaster(FIELD01,FIELD28,VIEWSUBSITUDE,OSFLAG) Values ('" + escapeSql(productData.get("FIELD01")) + "','" + escapeSql(productData.get("FIELD07")) + "','','O')");
                            dbHelper.close();
                            productData.put("CACTION", "A");
                        } else {
                            if (productData.get("CACTION").equals("A")) {
                                dbHelper.execute("Update ProductMaster  set FIELD28='" + escapeSql(productData.get("FIELD07")) + "'  Where FIELD01='" + escapeSql(productData.get("FIELD01")) + "'");
                            }
                        }
                        // After saving, the activity closes through onBackPressed according to
                        // source.
                        qtyEdit.setText(String.valueOf(productData.get("FIELD07")));
                        onBackPressed();
                    } catch (Exception ex) {
                        // A failed insert or update is only logged, and the activity stays open.
                        ex.getMessage();
                        Log.e("insert query", "onClick:  exception  insert" + ex.getMessage());
                    }
                } else {
                    Toast.makeText(ProductDescriptionActivity.this, AppUtils.oosText, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A tap on the offer area lists the schemes of this product, its category and its group.
        offerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iOffer = new Intent(ProductDescriptionActivity.this, OfferActivity.class);
                iOffer.putExtra("prd_Code", String.valueOf(productData.get("FIELD01")));
                iOffer.putExtra("Cate_Code", String.valueOf(productData.get("FIELD12")));
                iOffer.putExtra("Grp_Code", String.valueOf(productData.get("FIELD11")));
                startActivity(iOffer);
            }
        });

        // The initial quantity starts selected and the cursor is hidden, so typing replaces the
        // value.
        qtyEdit.selectAll();
        qtyEdit.setCursorVisible(false);
    }

    /**
     * In the background, reads the image names for this product from SPI where ppif01 is FIELD01
     * and ppif00 is 'P'. On the main thread, it then builds the slider adapter and one dot per
     * page.
     */
    public final class LoadImagesTask extends AsyncTask {
        Statement statement = null;
        String query = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Clearing first stops images of a previously shown product from staying in the shared
            // list.
            AppUtils.imageList.clear();

            query = "Select isnull(ppif02,'') as ppif02 from SPI where ppif01 = '" + escapeSql(productData.get("FIELD01")) + "' and ppif00= 'P'";
            try {
                // Runs the query on the thread pool through AppUtils.QueryTask and blocks on get()
                // for its Statement. Blocking is possible here because doInBackground runs off the
                // main thread.
                statement = new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query}).get();
                ResultSet rs = statement.getResultSet();

                // Reads rows from the first until past the last. With no rows the list stays
                // empty. isnull turns a NULL ppif02 into an empty string.
                if (rs.first()) {
                    while (!rs.isAfterLast()) {
                        String s = rs.getString("ppif02");
                        AppUtils.imageList.add(s);
                        rs.next();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            if (AppUtils.imageList == null || AppUtils.imageList.size() <= 0) {
                // Falls back to the resource id of the "deficon" drawable, stored as text, so the
                // slider always has at least one page.
                int imgId = getResources().getIdentifier("deficon", "drawable", getPackageName());
                AppUtils.imageList.add(String.valueOf(imgId));
            }
            imageAdapter = new SlidingImagesAdapter(ProductDescriptionActivity.this, AppUtils.imageList, "PRD_DESC", ProductDescriptionActivity.this);
            viewPager.setAdapter(imageAdapter);
            // pageCount comes from the adapter's images, so the dots match the pages that
            // onPageSelected indexes.
            pageCount = imageAdapter.images.size();

            dotViews = new ImageView[pageCount];
            for (int p = 0; p < pageCount; p++) {
                dotViews[p] = new ImageView(ProductDescriptionActivity.this);
                dotViews[p].setImageDrawable(ContextCompat.getDrawable(ProductDescriptionActivity.this, R.drawable.non_active_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are in pixels and give 8 px on each side of every dot.
                params.setMargins(8, 0, 8, 0);

                sliderDots.addView(dotViews[p], params);

                // Marks the first dot as active, matching the ViewPager's starting page 0.
                dotViews[0].setImageDrawable(ContextCompat.getDrawable(ProductDescriptionActivity.this, R.drawable.active_dot));
            }

        }

    }
}
