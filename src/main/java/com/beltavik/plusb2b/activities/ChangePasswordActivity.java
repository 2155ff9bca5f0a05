/*
 * Runs a two-step password change: the first tap checks the typed text against the password held
 * in AppUtils, and the second tap saves a new password typed into the same field. On the first
 * tap, a match relabels the field, clears it and switches stage to "SUBMIT". On the second tap,
 * one batch is sent to the server through AppUtils.SqlExecuteTask: an update of UserMast and an RR
 * row for the change. Only if the server reports success is the local gensetting row updated.
 * After that, every stored credential is wiped, the in-memory session is cleared and RESULT_OK is
 * returned.
 */
package com.beltavik.plusb2b.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChangePasswordActivity extends AppCompatActivity {
    ImageView backButton;
    TextView headerTitle;
    EditText oldPasswordField;
    TextView passwordLabel;
    TextView submitButton;
    // "OK" while the current password is verified, "SUBMIT" once the new one is entered
    String stage = "OK";

    DatabaseHelper dbHelper;
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        progressDialog = new ProgressDialog(this);
        dbHelper = new DatabaseHelper(this);

        backButton = findViewById(R.id.ivBack);
        headerTitle = findViewById(R.id.tvHeaderTitle);
        headerTitle.setText(getResources().getString(R.string.change_password_title));
        oldPasswordField = findViewById(R.id.etOldpassword);
        passwordLabel = findViewById(R.id.tvpass);

        submitButton = findViewById(R.id.btnOK);
        submitButton.setOnClickListener(v -> {
            // stage decides which step this tap performs; it only ever moves from "OK" to
            // "SUBMIT", and no path here moves it back.
            if (stage.equals("OK")) {

                if (!oldPasswordField.getText().toString().isEmpty()) {
                    // AppUtils.password is the in-memory password of the current session, so the
                    // check needs no server call.
                    if (AppUtils.password.equals(oldPasswordField.getText().toString())) {

                        passwordLabel.setText("New Password");
                        oldPasswordField.setHint("Enter new Password");
                        stage = "SUBMIT";
                        submitButton.setText(stage);
                        // The field is emptied so the check step's text is not reused as the new
                        // password.
                        oldPasswordField.setText("");
                    } else
                        Toast.makeText(ChangePasswordActivity.this, "Password not match", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "Enter valid Password", Toast.LENGTH_SHORT).show();
            } else {

                if (!oldPasswordField.getText().toString().isEmpty()) {
                    // Any exception, including the zero-result case thrown below, lands in the
                    // catch, which shows a toast and returns while stage is still "SUBMIT", so the
                    // user can retry.
                    try {
                        // Quotes are doubled so the password stays inside the SQL string literal
                        String password = oldPasswordField.getText().toString().replace("'", "''");

                        // Get today's date
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date todayDate = new Date();
                        // The pattern gives a four-digit year, then a two-digit month and day,
                        // joined by hyphens; this one string fills fromdt, todt and entrydate in
                        // the RR row.
                        String formattedDate = sdf.format(todayDate);

                        // Calculate the new date by adding the specified days
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(AppUtils.dateFormat.parse(formattedDate)); // Convert the string date to a Date object
                        calendar.add(Calendar.DAY_OF_MONTH, AppUtils.delDay); // Add specified days


                        try {
                            calendar.setTime(AppUtils.dateFormat.parse(formattedDate)); // Convert the string date to a Date object
                            calendar.add(Calendar.DAY_OF_MONTH, AppUtils.delDay); // Add specified days

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The server row is found by AppUtils.customerCode, while the local row
                        // further down is found by AppUtils.userName.
                        String query = "update UserMast set password ='" + password + "' where FIELD01='" + AppUtils.customerCode + "'";

                        // The RR row records the change: reportid is "UM#" plus the customer code,
                        // and imeino is left empty.
                        String rrQuery = "Insert into RR (custid,imeino,reportid,fromdt,todt,entrydate) values('" + AppUtils.custId + "','','UM#" + AppUtils.customerCode + "','" + formattedDate + "','" + formattedDate + "','" + formattedDate + "')";

                        // Both statements are joined into one string, so a single SqlExecuteTask
                        // call sends them together.
                        query = query + "\n\n" + rrQuery;

                        AppUtils.SqlExecuteTask sqlExecuteTask = new AppUtils.SqlExecuteTask();
                        // get() waits for the task's result, and 0 counts as failure, so the local
                        // password is changed only after the server reports a change.
                        if (sqlExecuteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query).get() == 0)
                            throw new Exception("password not changed on the server");
                        dbHelper.execute("Update gensetting set password = '" + password + "' where userName='" + AppUtils.userName + "'");


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ChangePasswordActivity.this, "Unable To Change Password", Toast.LENGTH_LONG).show();
                        return;
                    }
                    submitButton.setText(stage);
                    // This update has no where clause, so it clears the credentials in every
                    // gensetting row, and the next login needs the new password.
                    dbHelper.execute("update gensetting set userId = '',userMobile = '',userName = '',password = ''");
                    dbHelper.close();
                    dbHelper.close();
                    // The in-memory session is reset to match the wiped local table; loggedIn
                    // false marks that no user is signed in.
                    AppUtils.loggedIn = false;
                    AppUtils.userName = "";
                    AppUtils.password = "";
                    AppUtils.userMobile = "";
                    AppUtils.customerCode = "";

                    // RESULT_OK tells the caller that the password changed and the session ended.
                    setResult(RESULT_OK);
                    finish();
                    Toast.makeText(ChangePasswordActivity.this, "Password changed successfully.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ChangePasswordActivity.this, "Enter valid Password", Toast.LENGTH_SHORT).show();
            }

        });

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

    }
}
