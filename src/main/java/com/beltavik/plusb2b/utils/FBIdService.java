/*
 * Handles refreshed Firebase messaging tokens. When the local gensetting table holds a non-empty
 * userId, the token is written into that user's UserMast row through AppUtils.SqlExecuteTask.
 */
package com.beltavik.plusb2b.utils;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.concurrent.ExecutionException;

public class FBIdService extends FirebaseMessagingService {
    @Override
    public final void onNewToken(final String str) {
        Log.d("PharmacareFBService", "Refreshed token received");
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        Cursor cursor = databaseHelper.query("Select * from gensetting");
        // Only the first gensetting row is checked, and an empty table or empty userId skips the
        // update.
        if (cursor.moveToFirst() && !cursor.getString(cursor.getColumnIndexOrThrow("userId")).isEmpty()) {
            // quotes are doubled so the token stays inside the SQL string literal
            String[] queries = {"Update UserMast set fbtoken = '" + String.valueOf(str).replace("'", "''") + "' where Id = " + cursor.getString(cursor.getColumnIndexOrThrow("userId"))};
            try {
                // get() blocks this callback until the update task finishes, and its row-count
                // result is discarded.
                new AppUtils.SqlExecuteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queries).get().intValue();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        // Closing happens whether or not the update ran, because both exceptions are caught above.
        cursor.close();
        databaseHelper.close();
    }
}
