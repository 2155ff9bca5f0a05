/*
 * Lists orders from maps with Object values: bill date and number, order date and number, a status
 * text decoded from Ostatus, and the FIELD07 amount. Clicking a row's detail strip runs the
 * product query for its FIELD01. It waits for AppUtils.QueryTask and OrderProductTask to fill the
 * shared items field, then toggles that row's product panel and gives it a new
 * ProductDetailAdapter. The delete icon hands the order map and its current position to the
 * ValueCallback. getItemViewType gives each position its own type, so holders are not shared
 * between positions.
 */
package com.beltavik.plusb2b.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.callbacks.ValueCallback;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public final class OrderAdapter extends RecyclerView.Adapter
{
    Context context;
    LayoutInflater inflater;
    ValueCallback listener;
    ArrayList<HashMap<String, Object>> orders;
    /**
     * Product lines of the last clicked order. Each click fills a new list, so a row that stays
     * expanded keeps its own lines.
     */
    ArrayList<HashMap<String,String>>items = new ArrayList<>();
    ProductDetailAdapter productAdapter;
    ProgressDialog progressDialog;
    /**
     * Set by the last handled click. Whether a row expands or collapses follows that row's own
     * product panel.
     */
    boolean expanded = false;

    /**
     * orders is held by reference, not copied. context must be an Activity, because the click
     * handler casts it to post the panel toggle.
     */
    public OrderAdapter(Context context, ArrayList<HashMap<String, Object>> orders, ValueCallback listener)
    {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount()
    {
        return orders.size();
    }

    /**
     * Holders are pooled per view type, so returning the position means a holder only rebinds its
     * own position and its panel state stays with that order. The cost is a separate inflate for
     * each position.
     */
    @Override
    public final int getItemViewType(int position)
    {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.adapter_my_order_list, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        OrderViewHolder orderHolder = (OrderViewHolder) holder;
        final HashMap<String, Object> order = orders.get(position);
        // All binding sits in one try. The first exception, such as a bad date or amount, is
        // printed, and the rest of the row, listeners included, is left unset.
        try
        {
            // A null or empty date shows "-". Otherwise the value's toString is parsed with
            // inputDateFormat and shown with outputDateFormat.
            if (order.get("BillDate") == null || order.get("BillDate").equals(""))
            {
                orderHolder.billDate.setText("-");
            } else
            {
                orderHolder.billDate.setText("" + AppUtils.outputDateFormat.format(AppUtils.inputDateFormat.parse(order.get("BillDate").toString())));
            }

            if (order.get("BillNo") == null)
            {
                orderHolder.billNo.setText("-");
            } else
            {
                orderHolder.billNo.setText(order.get("BillNo").toString());
            }
            // Ostatus must be present. P, C, L, A and R map to status texts; any other code leaves
            // the text from the holder's last bind.
            if (order.get("Ostatus").equals("P"))
            {
                orderHolder.status.setText("Order Pending");
            } else if (order.get("Ostatus").equals("C"))
            {
                orderHolder.status.setText("Order Compelete");
            } else if (order.get("Ostatus").equals("L"))
            {
                orderHolder.status.setText("Order Canceled");
            } else if (order.get("Ostatus").equals("A"))
            {
                orderHolder.status.setText("Order Active");
            } else if (order.get("Ostatus").equals("R"))
            {
                orderHolder.status.setText("Rejected");
            }


            if (order.get("FIELD02") == null || order.get("FIELD02").equals(""))
            {
                orderHolder.orderDate.setText("-");
            } else
            {
                orderHolder.orderDate.setText("" + AppUtils.outputDateFormat.format(AppUtils.inputDateFormat.parse(order.get("FIELD02").toString())));
            }

            if (order.get("FIELD01") == null)
            {
                orderHolder.orderNo.setText("-");
            } else
            {
                orderHolder.orderNo.setText(order.get("FIELD01").toString());
            }

            // FIELD07 must hold a number string. For example, "1250" is parsed to 1250.0 and
            // formatted with amountFormat; null or text throws into the catch below.
            orderHolder.orderAmount.setText(AppUtils.amountFormat
                    .format(Double.valueOf(order.get("FIELD07").toString())));

            progressDialog = new ProgressDialog(context, R.style.Custom);


            orderHolder.orderDetailLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Every order whose FIELD01 equals this one's runs the block. With duplicate
                    // numbers the query repeats, and the row toggles once per match.
                    for (int i = 0; i < orders.size(); i++)
                    {
                        HashMap<String, Object> item = orders.get(i);
                        // Inside the try below, a String named order shadows the map, but this
                        // comparison lies outside that block and still uses the bound map.
                        if (order.get("FIELD01").equals(item.get("FIELD01")))
                        {
                            String vCode = item.get("FIELD01").toString();
                            try
                            {
                                // A fresh list is needed because OrderProductTask only appends to
                                // adapter.items.
                                items = new ArrayList<>();

                                // Single quotes in the order number are doubled, so 12'3 is sent
                                // as '12''3' and stays one SQL literal.
                                String order = "select  t02.FIELD01,t02.FIELD03,t02.FIELD07, t02.FIELD06, t02.FIELD81, t02.FIELD08," +
                                        "M21.FIELD02 as ProName from T02 t02 inner join M21 on t02.FIELD03 = M21.FIELD01 where t02.FIELD01 = '" + vCode.replace("'", "''") + "'";

                                // Both get calls block until their task ends, so items is filled
                                // before the runnable reads it. Failures are only logged, and the
                                // toggle still runs.
                                Statement statement = (Statement) new AppUtils.QueryTask()
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{order}).get();

                                // The constructor reads the statement's result set here and may
                                // throw SQLException, which lands in the catch below like any task
                                // failure.
                                new OrderProductTask(OrderAdapter.this, statement)
                                        .execute().get();

                            } catch (Exception e)
                            {
                                Log.e("m2", "doInBackground: exceptopn prodct " + e.getMessage());
                            }

                            ((Activity) context).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The row's own panel decides whether to open or close, and no
                                    // callback is told of the change.
                                    if (orderHolder.productDetailLayout.getVisibility() != View.VISIBLE)
                                    {
                                        orderHolder.expandArrow.setVisibility(View.GONE);
                                        orderHolder.collapseArrow.setVisibility(View.VISIBLE);
                                        orderHolder.productDetailLayout.setVisibility(View.VISIBLE);
                                        Log.e("M1", "onClick: M1");
                                        expanded = true;
                                    } else
                                    {
                                        orderHolder.expandArrow.setVisibility(View.VISIBLE);
                                        orderHolder.collapseArrow.setVisibility(View.GONE);
                                        orderHolder.productDetailLayout.setVisibility(View.GONE);
                                        expanded = false;
                                    }
                                    // items is the list made earlier in this click and is
                                    // non-null. So the product list is reset on every toggle,
                                    // closing included, and is empty after a failed query.
                                    if (items != null || items.size() > 0)
                                    {
                                        Log.e("M2", "onClick: M2");
                                        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                        orderHolder.productList.setLayoutManager(llm);
                                        productAdapter = new ProductDetailAdapter(context, items);
                                        orderHolder.productList.setAdapter(productAdapter);
                                        Log.e("M3", "onClick: M3");
                                    }

                                }
                            });

                        }
                    }
                }
            });

            orderHolder.deleteButton.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The position is read at click time, so it accounts for rows removed
                            // since this bind.
                            listener.onMapValue(order,orderHolder.getAdapterPosition());
                        }
                    });

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Caches the views of one order row, including the delete icon and the nested product list.
     */
    public final class OrderViewHolder extends RecyclerView.ViewHolder
    {
        CardView card;
        TextView status;
        TextView billNo;
        TextView billDate;
        TextView orderNo;
        TextView orderDate;
        TextView orderAmount;
        LinearLayout orderDetailLayout;
        LinearLayout productDetailLayout;
        ImageView expandArrow;
        ImageView collapseArrow;
        RecyclerView productList;
        ImageView deleteButton;

        public OrderViewHolder(View itemView)
        {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.carditem);
            status = (TextView) itemView.findViewById(R.id.tvOrderStatus);
            billNo = (TextView) itemView.findViewById(R.id.tvBillNo);
            billDate = (TextView) itemView.findViewById(R.id.tvBillDate);
            orderNo = (TextView) itemView.findViewById(R.id.tvOrderNo);
            orderDate = (TextView) itemView.findViewById(R.id.tvOrdrDate);
            orderAmount = (TextView) itemView.findViewById(R.id.tvOrderAmount);
            orderDetailLayout = (LinearLayout) itemView.findViewById(R.id.llOrderDetail);
            productDetailLayout = (LinearLayout) itemView.findViewById(R.id.llProductDetail);
            expandArrow = (ImageView) itemView.findViewById(R.id.ivDownArraow);
            collapseArrow = (ImageView) itemView.findViewById(R.id.ivUpArraow);
            productList = (RecyclerView) itemView.findViewById(R.id.rvOrderProductDetal);
            deleteButton = (ImageView) itemView.findViewById(R.id.btndelete);
        }
    }

}
