/*
 * Shows the shared static cart list (AppUtils.cartList) in a RecyclerView and turns it into a
 * saved order. The adapter receives this fragment as its ValueCallback. onValue recomputes the
 * payable total with a threshold discount, and onMapValue removes one product from the local
 * ProductMaster table and from both static cart lists. Tapping confirm runs SaveOrderTask, which
 * builds one SQL text of line inserts, a header insert and an RR row, and sends it through
 * AppUtils.SqlExecuteTask. On success it clears the cart and opens OrderConfirmActivity, and
 * returning from that screen with request code 110 switches navigation to tab 0.
 */
package com.beltavik.plusb2b.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.CartProductAdapter;
import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.OrderConfirmActivity;
import com.beltavik.plusb2b.activities.ProductDescriptionActivity;
import com.beltavik.plusb2b.callbacks.ValueCallback;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public final class CartFragment extends Fragment implements ValueCallback {
    View rootView;
    LinearLayout checkoutLayout, emptyCartLayout, discountLayout;
    TextView headerTitle, totalAmountView, addDiscountView;
    TextView confirmButton;
    ImageView backButton;
    RecyclerView cartRecycler;
    /**
     * Created once per view and reused by every SaveOrderTask for its blocking "Saving Order..."
     * dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Null until loadCartItems finds a non-empty cart; every later load replaces it with a new
     * instance.
     */
    CartProductAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Running sums that SaveOrderTask fills from each line's SaveAmount and MrpTotal. They are
     * passed to the confirmation screen and then reset to zero.
     */
    Double saveAmountTotal = 0.0, mrpTotal = 0.0;
    /**
     * Last payable total computed by onValue. SaveOrderTask writes it into the order header and
     * the confirmation extras, so it stays 0 if onValue never ran.
     */
    Double totalAmount = 0d;
    String OrderNote = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // Set to "Cart" on every view creation, before the list is shown.
        ProductDescriptionActivity.source = "Cart";
        checkoutLayout = rootView.findViewById(R.id.llProcced);
        discountLayout = rootView.findViewById(R.id.lladddisc);
        headerTitle =  rootView.findViewById(R.id.tvHeaderTitle);
        headerTitle.setText("Cart");
        totalAmountView =  rootView.findViewById(R.id.tvTotalAmountc);
        addDiscountView = rootView.findViewById(R.id.tvadddisc);
        confirmButton =  rootView.findViewById(R.id.btnConfirm);
        backButton = rootView.findViewById(R.id.ivBack);
        cartRecycler = rootView.findViewById(R.id.rvFinalCart);
        swipeRefresh =  rootView.findViewById(R.id.refresh);
        emptyCartLayout = rootView.findViewById(R.id.llNOORDER);

        // Must follow the findViewById calls, because it toggles those views and binds the
        // RecyclerView.
        loadCartItems();

        // Each listener keeps a reference to this fragment: refresh reloads the list, confirm
        // starts a SaveOrderTask, and back switches tabs.
        swipeRefresh.setOnRefreshListener(new CartRefreshListener(this));

        confirmButton.setOnClickListener(new CheckoutClickListener(this));

        backButton.setOnClickListener(new BackClickListener(this));

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 110 is the one SaveOrderTask uses to open OrderConfirmActivity. Any result
        // code from it moves navigation to tab 0, and other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 110:
                NavigationActivity.selectTab(0);
                break;
        }
    }

    @Override
    public final void onValue(Double value) {
        Double totalDiscountAmount = 0.00;
        // The discount applies only when the value reaches AppUtils.aboveAmt and the percentage is
        // positive; both are strings parsed on each call. Example: aboveAmt 1000, aboveDiscPerc 5
        // and value 1200 give a discount of 60 and a total of 1140, while a value of 800 takes the
        // else branch and stays 800.
        if (value >= Double.valueOf(AppUtils.aboveAmt) && Double.valueOf(AppUtils.aboveDiscPerc) > 0) {
            totalDiscountAmount = (value * Double.valueOf(AppUtils.aboveDiscPerc) / 100);
            Double totalAmount = value - totalDiscountAmount;
            discountLayout.setVisibility(View.VISIBLE);
            // The discount is shown as the raw Double string while the total goes through
            // decimalFormat. SaveOrderTask later passes this text on as the adddisc extra.
            addDiscountView.setText(totalDiscountAmount.toString());
            totalAmountView.setText(AppUtils.decimalFormat.format(totalAmount));
            // Stored on the field, which the local variable shadows, so the order header uses the
            // discounted figure.
            this.totalAmount = totalAmount;
        } else {
            discountLayout.setVisibility(View.GONE);
            addDiscountView.setText("0.00");
            totalAmountView.setText(AppUtils.decimalFormat.format(value));
            this.totalAmount = value;
        }
    }


    @Override
    public final void onMapValue(HashMap<String, Object> hashMap, int position) {
        DatabaseHelper db = new DatabaseHelper(getActivity());
        // Deletes the product's local row whatever its OSFLAG. Single quotes in the code are
        // doubled so the value stays inside the SQL string literal.
        db.execute("delete from ProductMaster  where FIELD01='"
                + String.valueOf(hashMap.get("FIELD01")).replace("'", "''") + "'");
        db.close();

        // Every matching entry is removed, not just the first. The i-- keeps the index on the
        // element that slid into the removed slot: with [A,A,B], removing A checks index 0 twice
        // and ends with [B].
        for (int i = 0; i < AppUtils.cartList.size(); i++) {
            HashMap<String, Object> cartItem = AppUtils.cartList.get(i);

            if (hashMap.get("FIELD01").equals(cartItem.get("FIELD01"))) {
                // The passed map itself is tagged with CACTION "D" whenever a match is found.
                hashMap.put("CACTION", "D");
                AppUtils.cartList.remove(i--);
            }
        }

        // cartItems is a second static list, purged of the same code in the same way.
        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            HashMap<String, Object> cartItem = AppUtils.cartItems.get(i);
            if (hashMap.get("FIELD01").equals(cartItem.get("FIELD01"))) {
                hashMap.put("CACTION", "D");
                AppUtils.cartItems.remove(i--);
            }
        }

        // While items remain, only the empty-cart view is hidden. Once the list is empty, the
        // checkout bar is hidden too, and the adapter redraws in both cases.
        if (AppUtils.cartList != null && AppUtils.cartList.size() > 0) {
            emptyCartLayout.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        } else if (AppUtils.cartList.size() <= 0 || AppUtils.cartList == null) {
            emptyCartLayout.setVisibility(View.VISIBLE);
            checkoutLayout.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        }
    }

    public void loadCartItems() {
        // With a null or empty cart, this shows the empty view, hides the checkout bar and refresh
        // layout, and leaves adapter as it was (null on the first call).
        if (AppUtils.cartList == null || AppUtils.cartList.size() <= 0) {
            emptyCartLayout.setVisibility(View.VISIBLE);
            checkoutLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            return;
        }

        if (AppUtils.cartList != null && AppUtils.cartList.size() >= 0) {
            emptyCartLayout.setVisibility(View.GONE);
            checkoutLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.VISIBLE);

            // A new layout manager and adapter are built on every call, so a swipe refresh rebinds
            // the list from scratch. The adapter also receives totalAmountView and this fragment
            // as its callback.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            cartRecycler.setLayoutManager(layoutManager);
            adapter = new CartProductAdapter(getActivity(), AppUtils.cartList, totalAmountView, "FinalCart", this);
            cartRecycler.setAdapter(adapter);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Redraws on resume because the list is static and shared. adapter is null when the cart
        // was empty at creation.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the current cart as one order. Its fields are set when the task is constructed, so
     * each click gets a fresh orderId from generateOrderNo("OS"), today's date as yyyy-MM-dd and a
     * sequence counter starting at 0.
     */
    final class SaveOrderTask extends AsyncTask {
        int SequeanceOfItem = 0;
        String orderSql = "", orderTime = "", DeliveryDate = "", DeliveryDateDisplay = "";
        String orderId = AppUtils.generateOrderNo("OS");
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Calendar cal = Calendar.getInstance();

        @Override
        protected final void onPreExecute() {
            // Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setMessage("Saving Order...");
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            try {
                // Today's date string is parsed back with dbDateFormat and moved forward by
                // AppUtils.delDay days; a delDay of 2 gives the day after tomorrow.
                Date date = AppUtils.dbDateFormat.parse(currentDate);
                cal.setTime(date);
                cal.add(Calendar.DAY_OF_MONTH, AppUtils.delDay);
                orderTime = new SimpleDateFormat("HH:mm").format(new Date());

                try {
                    Date orderDate = AppUtils.dbDateFormat.parse(currentDate);
                    cal.setTime(orderDate);
                    cal.add(Calendar.DAY_OF_MONTH, AppUtils.delDay);
                    // The same shifted day is kept in both the database format and the display
                    // format.
                    DeliveryDate = AppUtils.dbDateFormat.format(cal.getTime());
                    DeliveryDateDisplay = AppUtils.displayDateFormat.format(cal.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                orderTime = new SimpleDateFormat("HH:mm").format(new Date());

                // Reset first so each task's sums start at zero, even if an earlier attempt failed
                // before the reset in onPostExecute.
                saveAmountTotal = 0.0;
                mrpTotal = 0.0;
                // Order lines, order header and report request are sent to the server as one SQL batch
                for (int i = 0; i < adapter.items.size(); i++) {
                    HashMap<String, Object> hashMap = AppUtils.cartList.get(i);

                    // Sequence numbers run from 1 to n, and every line also carries the total line
                    // count; three items give sequences 1, 2 and 3, each with a count of 3.
                    SequeanceOfItem = SequeanceOfItem + 1;
                    Log.e("sequeance_of_item","doInBackground: _____ "+SequeanceOfItem);
                    Log.e("total_Amount","doInBackground: _____ "+hashMap.get("FinalTotalAmount"));
                    Log.e("item_code","doInBackground: _____ "+hashMap.get("FIELD01"));
                    Log.e("item_QTY","doInBackground: _____ "+hashMap.get("CartTotalQTY"));
                    Log.e("item_sRate","doInBackground: _____ "+hashMap.get("SRate"));
                    Log.e("item_qtyTotalMrp","doInBackground: _____ "+hashMap.get("OrderTotalMrp"));

                    // Numeric values are read with toString and Double.valueOf, then formatted
                    // with decimalFormat. A missing key or non-numeric text therefore throws an
                    // exception that none of the catch blocks below handle.
                    orderSql += "INSERT INTO T02 (FIELD01, FIELD02, FIELD03, FIELD04, FIELD05,FIELD21," +
                            "FIELD06,FIELD07,FIELD08,FIELD09,FIELD10,FIELD12, FIELD24, FIELD25, FIELD81,FIELD51,custid,FIELD33) " +
                            "VALUES('"+orderId+"'," +
                            "'"+currentDate+"'," +
                            "'"+hashMap.get("FIELD01")+"'," +
                            "'I','D'," +
                            "'"+AppUtils.decimalFormat.format(Double.valueOf(hashMap.get("CartTotalQTY").toString()))+"'," +
                            "'"+AppUtils.decimalFormat.format(Double.valueOf(hashMap.get("finalitem").toString()))+"'," +
                            "'" + AppUtils.decimalFormat.format(Double.valueOf(hashMap.get("FinalRate").toString()))+"'," +
                            "'" + AppUtils.decimalFormat.format(Double.valueOf(hashMap.get("FinalTotalAmount").toString()))+"'," +
                            "'"+SequeanceOfItem+"'," +
                            "'"+adapter.items.size()+"'," +
                            "'','',0,"+hashMap.get("FIELD81")+"," +
                            " 'P', '" + AppUtils.custId + "'," +
                            "'"+AppUtils.decimalFormat.format(Double.valueOf(hashMap.get("finalitem").toString()))+"')";
                    orderSql += "\n \n";

                    // Summed per line for the confirmation screen only; these sums are not written
                    // into the SQL.
                    saveAmountTotal += Double.valueOf(hashMap.get("SaveAmount").toString());
                    mrpTotal += Double.valueOf(hashMap.get("MrpTotal").toString());
                }
                // The header row takes the line count, customerCode in two columns, and
                // totalAmount as onValue last set it.
                orderSql += "INSERT INTO T41 (FIELD01, FIELD02, FIELD03, FIELD04," +
                        "FIELD06,FIELD07, FIELD10, FIELD17," +
                        "CACTION,Ostatus ,FIELD23,custid)"+
                        "VALUES('" + orderId + "', '" + currentDate + "'," + adapter.items.size() + "," +
                        "'" + AppUtils.customerCode + "','0'," +
                        "" + AppUtils.decimalFormat.format(totalAmount) + ",'" + orderTime + "','" + AppUtils.customerCode + "'," +
                        "'A','P','BB','" + AppUtils.custId + "')";
                orderSql += "\n \n";

                // The RR row names the report "T41#" plus orderId and records imeiNo, with today
                // as the from, to and entry date.
                orderSql += "Insert into RR (custid,imeino,reportid,fromdt,todt,entrydate) values('" +
                        AppUtils.custId + "','" + AppUtils.imeiNo + "','T41#" + orderId + "','" + currentDate + "','" +
                        currentDate + "','" + currentDate + "')";

                // Runs the batch on the thread pool executor and blocks this background thread on
                // get() until the integer result arrives, which is then returned unchanged.
                int result = new AppUtils.SqlExecuteTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderSql).get();

                return result;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Parse, interruption and execution failures all end here with -1, which onPostExecute
            // treats as failure.
            return -1;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // Only a positive result counts as saved. Zero or -1 shows the failure toast and
            // leaves the cart intact.
            int result = (int) o;
            progressDialog.dismiss();
            if (result > 0) {

                DatabaseHelper db = new DatabaseHelper(getActivity());

                for (int i = 0; i < adapter.items.size(); i++) {
                    // For each ordered code, only rows with OSFLAG "O" are deleted, with quotes
                    // doubled as in onMapValue.
                    db.execute("delete from ProductMaster where FIELD01='"
                            + AppUtils.cartList.get(i).get("FIELD01").toString().replace("'", "''") + "' and OSFLAG='O' ");
                    db.close();
                }
                // Cleared only after the delete loop, because that loop reads codes from cartList
                // by index.
                AppUtils.cartList.clear();
                AppUtils.cartItems.clear();
                // The extras are formatted before the totals are reset below. amt is the
                // discounted total, and adddisc is the text shown in the discount view.
                Intent orderConfirmationIntent = new Intent(getActivity(), OrderConfirmActivity.class);
                orderConfirmationIntent.putExtra("OrderNo", orderId);
                orderConfirmationIntent.putExtra("curruntDate", currentDate);
                orderConfirmationIntent.putExtra("amt", AppUtils.decimalFormat.format(totalAmount));
                orderConfirmationIntent.putExtra("srate", AppUtils.decimalFormat.format(saveAmountTotal));
                orderConfirmationIntent.putExtra("finalrateamt", AppUtils.decimalFormat.format(mrpTotal));
                orderConfirmationIntent.putExtra("adddisc", addDiscountView.getText());
                // Request code 110 routes the return through onActivityResult, which selects tab
                // 0.
                startActivityForResult(orderConfirmationIntent, 110);

                saveAmountTotal = 0.0;
                mrpTotal = 0.0;
            } else {
                Toast.makeText(getActivity(), "Unable To Save Order", Toast.LENGTH_LONG).show();
            }
        }
    }
}
