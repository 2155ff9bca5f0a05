/*
 * Shows ledger vouchers, one row per map in data, with date, type, number, narration and an amount
 * coloured by its debit or credit flag. Rows whose vcode starts with SS get a clickable detail
 * strip. A click builds a t02/M21 query for that code and waits for AppUtils.QueryTask to return a
 * Statement. It then waits for LedgerProductTask to append the rows into the shared items field,
 * and flips that row's product panel on the UI thread with a new ProductDetailAdapter. The
 * listener gets false when a panel opens and true when it closes.
 */
package com.beltavik.plusb2b.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.callbacks.BooleanCallback;
import com.beltavik.plusb2b.utils.AppUtils;

import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so each holder arrives untyped and is cast to
 * LedgerViewHolder when bound.
 */
public final class LedgerAdapter extends RecyclerView.Adapter
{
    Context context;
    ProductDetailAdapter productAdapter;
    BooleanCallback listener;
    LayoutInflater inflater;
    List<HashMap<String, String>> data;
    /**
     * Product lines of the last clicked voucher. Each click fills a new list, which that row's
     * nested ProductDetailAdapter keeps, so an expanded row keeps its own lines.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Set by the last handled click on a sales row. Whether a row expands or collapses follows
     * that row's own product panel.
     */
    boolean expanded = false;

    /**
     * data is kept by reference, not copied. context must be an Activity, because a click casts it
     * to run the panel toggle on the UI thread.
     */
    public LedgerAdapter(Context context, List<HashMap<String, String>> data, BooleanCallback listener)
    {
        this.context = context;
        this.data = data;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount()
    {
        return data.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the layout params resolve.
        View view = inflater.inflate(R.layout.layout_ledger, parent, false);
        return new LedgerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        LedgerViewHolder ledgerHolder = (LedgerViewHolder) holder;
        HashMap<String, String> item = data.get(position);
        try
        {
            // voudate is parsed with inputDateFormat and rewritten with outputDateFormat. If
            // parsing fails, the error is only printed and the date view keeps its previous text.
            ledgerHolder.date.setText(AppUtils.outputDateFormat.format(AppUtils.inputDateFormat.parse(item.get("voudate"))));
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        ledgerHolder.voucherType.setText(item.get("voutype"));
        ledgerHolder.voucherNo.setText(item.get("vouno"));
        ledgerHolder.narration.setText(item.get("narr"));
        ledgerHolder.amount.setText(item.get("vouamt"));

        // cd must be present: D colours the amount red, C green, and any other value leaves the
        // colour from the holder's last bind.
        if (item.get("cd").equals("D"))
        {
            ledgerHolder.amount.setTextColor(context.getResources().getColor(R.color.red));
        } else if (item.get("cd").equals("C"))
        {
            ledgerHolder.amount.setTextColor(context.getResources().getColor(R.color.green));
        }

        // Only sales vouchers ("SS...") can be expanded into their product lines
        if (item.get("vcode") != null && item.get("vcode").toUpperCase().startsWith("SS"))
        {
            ledgerHolder.orderDetailLayout.setVisibility(View.VISIBLE);
        } else
        {
            ledgerHolder.orderDetailLayout.setVisibility(View.GONE);
            // Non-sales rows return here, before any click listener is set.
            return;
        }

        ledgerHolder.orderDetailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the row at the holder's current position, which can differ from the bound
                // position if data moved. The click goes on only when that row's vcode still
                // equals the bound one; otherwise it does nothing.
                HashMap<String, String> clicked = data.get(ledgerHolder.getAdapterPosition());
                if (item.get("vcode").equals(clicked.get("vcode")))
                {
                    String vCode = clicked.get("vcode");
                    try
                    {
                        // Replaced before LedgerProductTask runs, since that task appends to
                        // adapter.items and never clears it. Reusing the old list would add this
                        // voucher's lines to the previous one's.
                        items = new ArrayList<>();

                        // The voucher code goes into a quoted SQL literal with each single quote
                        // doubled, so a code like AB'1 is sent as 'AB''1' and stays one literal.
                        String order = "select  t02.FIELD01,t02.FIELD03,t02.FIELD07, t02.FIELD06, t02.FIELD81, t02.FIELD08," +
                                "M21.FIELD02 as ProName from t02 t02 inner join M21 on t02.FIELD03 = M21.FIELD01 where t02.FIELD01 = '" + vCode.replace("'", "''") + "'";

                        // Both get calls block until their task ends, so items is fully filled
                        // before the runnable below reads it. Any failure is only logged, and the
                        // toggle still runs with whatever items holds.
                        Statement statement = (Statement) new AppUtils.QueryTask()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{order}).get();

                        // The constructor takes the result set from the statement on this thread
                        // and may throw SQLException, which the catch below logs. execute() runs
                        // the task on AsyncTask's default executor.
                        new LedgerProductTask(LedgerAdapter.this, statement)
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
                            // The direction follows this row's own panel, not the shared expanded
                            // flag. A hidden panel is shown with the up arrow; a shown one is
                            // hidden with the down arrow.
                            if (ledgerHolder.productDetailLayout.getVisibility() != View.VISIBLE)
                            {
                                // The callback value is the opposite of the new state: false when
                                // opening, true when closing.
                                listener.onBoolean(false);
                                ledgerHolder.expandArrow.setVisibility(View.GONE);
                                ledgerHolder.collapseArrow.setVisibility(View.VISIBLE);
                                ledgerHolder.productDetailLayout.setVisibility(View.VISIBLE);
                                Log.e("M1", "onClick: M1");
                                expanded = true;
                            } else
                            {
                                listener.onBoolean(true);
                                ledgerHolder.expandArrow.setVisibility(View.VISIBLE);
                                ledgerHolder.collapseArrow.setVisibility(View.GONE);
                                ledgerHolder.productDetailLayout.setVisibility(View.GONE);
                                expanded = false;
                            }

                            // items got a new list in this click, so it is non-null here. The
                            // panel's list is therefore rebuilt on every toggle, closing ones
                            // included, and shows no lines after a failed or empty query.
                            if (items != null || items.size() > 0)
                            {
                                Log.e("M2", "onClick: M2");
                                // A new product adapter is built on every click, over that
                                // click's items list.
                                LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                ledgerHolder.productList.setLayoutManager(llm);
                                // productAdapter ends up pointing at the last clicked row's
                                // adapter, while each row's RecyclerView keeps the one it was
                                // given.
                                productAdapter = new ProductDetailAdapter(context, items);
                                ledgerHolder.productList.setAdapter(productAdapter);
                                Log.e("M3", "onClick: M3");
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Caches a row's views once per inflated layout. The product list, arrows and both panels
     * serve the expandable sales rows.
     */
    public final class LedgerViewHolder extends RecyclerView.ViewHolder
    {
        TextView date;
        TextView voucherType;
        TextView voucherNo;
        TextView amount;
        TextView narration;
        ImageView expandArrow;
        ImageView collapseArrow;
        LinearLayout orderDetailLayout;
        LinearLayout productDetailLayout;
        RecyclerView productList;

        public LedgerViewHolder(View itemView)
        {
            super(itemView);

            date = itemView.findViewById(R.id.voudt);
            voucherType = itemView.findViewById(R.id.voutype);
            voucherNo = itemView.findViewById(R.id.vouno);
            amount = itemView.findViewById(R.id.vouamt);
            narration = itemView.findViewById(R.id.narration);
            orderDetailLayout = itemView.findViewById(R.id.llOrderDetail);
            productDetailLayout = itemView.findViewById(R.id.llProductDetail);
            productList = itemView.findViewById(R.id.rvOrderProductDetal);
            expandArrow = itemView.findViewById(R.id.ivDownArraow);
            collapseArrow = itemView.findViewById(R.id.ivUpArraow);
        }
    }
}
