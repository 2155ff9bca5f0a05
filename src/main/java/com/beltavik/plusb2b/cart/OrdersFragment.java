/*
 * Loads the customer's orders from the server through AppUtils.QueryTask, turns each row into a
 * map, and hands the list to OrderAdapter with this fragment as its callback. OrderAdapter reports
 * a cancel request through onMapValue, which runs an update through AppUtils.SqlExecuteTask and
 * then reloads the whole list. Both tasks are waited on with get(), so the screen blocks while the
 * server answers.
 */
package com.beltavik.plusb2b.cart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.OrderAdapter;
import com.beltavik.plusb2b.callbacks.ValueCallback;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Orders tab: this customer's T41 orders, newest first. A row expands to its T02 lines
 * (OrderAdapter); its delete icon cancels the order (Ostatus 'L') while it is still pending.
 */
public final class OrdersFragment extends Fragment implements ValueCallback {
    View rootView;
    TextView headerTitle;
    RecyclerView orderList;
    LinearLayout emptyOrderLayout;
    /**
     * Cleared and refilled by every load; a new adapter is set each time instead of notifying the
     * old one.
     */
    ArrayList<HashMap<String, Object>> orders = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        headerTitle = rootView.findViewById(R.id.tvHeaderTitle);
        headerTitle.setText("My Orders");
        orderList = rootView.findViewById(R.id.rvOrders);
        emptyOrderLayout = rootView.findViewById(R.id.llNOORDER);
        orderList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        loadOrders();
        return rootView;
    }

    // Header columns as CartFragment and UploadPrescriptionActivity write them: FIELD01 order no,
    // FIELD02 date, FIELD04 customer code, FIELD07 amount, FIELD10 order time, custid the store.
    void loadOrders() {
        orders.clear();
        try {
            String sql = "select FIELD01, FIELD02, FIELD07, Ostatus, BillNo, BillDate from T41" +
                    " where FIELD04 = ? and custid = ? order by FIELD02 desc, FIELD10 desc";
            // get() waits on the calling thread. A failed query yields a null statement, the next
            // line throws, the catch swallows it and the list stays empty.
            Statement statement = new AppUtils.QueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    sql, AppUtils.customerCode, AppUtils.custId).get();
            ResultSet rs = statement.getResultSet();
            // first() needs a scrollable result set, which QueryTask asks for; an empty result
            // skips the loop.
            if (rs.first()) {
                while (!rs.isAfterLast()) {
                    HashMap<String, Object> order = new HashMap<>();
                    order.put("FIELD01", rs.getString("FIELD01"));
                    order.put("FIELD02", rs.getString("FIELD02"));
                    order.put("FIELD07", rs.getString("FIELD07"));
                    order.put("Ostatus", rs.getString("Ostatus"));
                    order.put("BillNo", rs.getString("BillNo"));
                    order.put("BillDate", rs.getString("BillDate"));
                    orders.add(order);
                    rs.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty-orders layout shows whenever nothing was loaded, including after a failed
        // query.
        emptyOrderLayout.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        orderList.setAdapter(new OrderAdapter(getActivity(), orders, this));
    }

    @Override
    public final void onValue(Double value) {
    }

    @Override
    public final void onMapValue(HashMap<String, Object> order, int position) {
        int count = 0;
        try {
            // The Ostatus = 'P' condition makes the update touch no row for an order that is not
            // pending, so a count of 0 marks it; a failed task also returns 0.
            count = new AppUtils.SqlExecuteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "UPDATE T41 SET Ostatus = 'L' WHERE FIELD01 = ? AND custid = ? AND Ostatus = 'P'",
                    String.valueOf(order.get("FIELD01")), AppUtils.custId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count <= 0) {
            Toast.makeText(getActivity(), "Only a pending order can be cancelled", Toast.LENGTH_LONG).show();
        }
        // The reload runs even after a refusal, so the list always shows the server's current
        // statuses.
        loadOrders();
    }
}
