/*
 * Runs in the background to turn each row of the statement's result set into a string map of
 * ProName and four t02 columns, appended to OrderAdapter's items list. The statement must already
 * hold its result set when the task is built. OrderAdapter blocks on get() and reads the list only
 * after this returns null. Any failure is logged, and rows added before it remain.
 */
package com.beltavik.plusb2b.adapters;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

// Reads the product lines of an order into the adapter's item list
final class OrderProductTask extends AsyncTask
{
    final OrderAdapter adapter;
    final Statement statement;
    final ResultSet resultSet;

    OrderProductTask(OrderAdapter adapter, Statement statement) throws SQLException
    {
        this.adapter = adapter;
        this.statement = statement;
        this.resultSet = statement.getResultSet();
    }

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        try
        {
            if (resultSet.first())
            {
                // next() moves the cursor at the end of each pass, and the loop ends once the
                // cursor passes the last row.
                while (!resultSet.isAfterLast())
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ProName",resultSet.getString("ProName"));
                    map.put("FIELD03",resultSet.getString("FIELD03"));
                    map.put("FIELD07",resultSet.getString("FIELD07"));
                    map.put("FIELD06",resultSet.getString("FIELD06"));
                    map.put("FIELD08",resultSet.getString("FIELD08"));
                    adapter.items.add(map);
                    Log.e("jfvn", "doInBackground: jvfb");
                    resultSet.next();
                }
            }
        } catch (Exception e)
        {
            Log.e("m1", "doInBackground: m1" + e.getMessage());
        }
        return null;
    }
}
