/*
 * Runs the login screen for the B2B app and the remote setup that must come before it. onCreate
 * takes a corp id from the local gensetting table, from the intent extras or from the confirm
 * button, and then starts LoadSetupTask. LoadSetupTask reads that corp's APPSETUP row into
 * AppUtils static fields. It then saves the push token, subscribes to a topic and either logs in
 * with the stored credentials or refills SYS11 through SyncSystemTask. LoginTask checks the
 * entered or stored credentials against UserMast joined to M01, saves them to gensetting and opens
 * NavigationActivity. Every remote query goes through a QueryTask on one shared
 * AppUtils.dbConnection, and setup must finish before login because the login query reads
 * AppUtils.custId and AppUtils.ledgerFlag.
 */
package com.beltavik.plusb2b.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.ConnectionProvider;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Acts as the click listener for the login button and the password visibility toggle; the nested
 * tasks reach back into its views and its progress dialog.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText usernameEdit, passwordEdit, corpIdEdit;
    TextView loginButton, warningText, callText, emailText, appNameText, confirmButton;
    ImageView passwordToggle;
    ProgressBar loadingBar;
    LinearLayout mainLayout, loginLayout, contactLayout, corpLayout;
    /**
     * One non-cancelable dialog is shared by LoadSetupTask, SyncSystemTask and LoginTask, so
     * whichever task finishes first may hide it while another is still running.
     */
    ProgressDialog progressDialog;
    String A = "";
    /**
     * Tracks the toggle state; onCreate sets it to true to match the masked input type it applies.
     */
    boolean passwordHidden = true;
    String passwordLabel = "", usernameLabel = "";
    /**
     * Created in onCreate and used by LoadSetupTask.onPostExecute and SyncSystemTask, which close
     * it after their writes.
     */
    DatabaseHelper databaseHelper;


    @Override
    public void onClick(View v) {
        // Only the login button and the toggle icon are registered with this listener, so any
        // other view id falls through the switch.
        switch (v.getId()) {
            case R.id.btnLogin:
                // The password is only checked once the username is non-empty, so a blank username
                // leaves no error mark on the password field.
                boolean uStatus = false, pStatus = false;
                // The text is trimmed first, so input made only of spaces counts as empty.
                if (usernameEdit.getText().toString().trim().equals("") || usernameEdit.getText().toString().trim().isEmpty() || usernameEdit.getText().toString().trim() == null) {
                    usernameEdit.setError("Enter valid username");
                } else {
                    uStatus = true;
                    if (passwordEdit.getText().toString().trim().equals("") || passwordEdit.getText().toString().trim().isEmpty() || passwordEdit.getText().toString().trim() == null) {
                        passwordEdit.setError("Enter valid password");
                    } else {
                        pStatus = true;
                    }
                }

                if (uStatus && pStatus) {
                    try {
                        LoginActivity.LoginTask loginTask = new LoginActivity.LoginTask();
                        // The raw, untrimmed texts go in as objs[0] and objs[1] of loginUser, and
                        // the thread-pool executor lets this task run alongside other queued
                        // tasks.
                        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{usernameEdit.getText().toString(), passwordEdit.getText().toString()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Invalid " + usernameLabel + "  and" + passwordLabel, Toast.LENGTH_LONG).show();
                    Log.e("LOGIN", "onClick: login data not valid" );
                }

                break;
            case R.id.ivPAssshowBtn:
                if (passwordHidden) {
                    // TYPE_CLASS_TEXT on its own shows the password as plain text; the other
                    // branch adds the password variation back to mask it again.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icn_show_password));
                    passwordHidden = false;
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icn_hide_password));
                    passwordHidden = true;
                }

                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        databaseHelper = new DatabaseHelper(this);
        // The custom style only affects the look; setCancelable(false) stops the back key from
        // closing the dialog while a task runs.
        progressDialog = new ProgressDialog(this, R.style.Custom);
        progressDialog.setCancelable(false);
        // Registers this activity in static fields that other classes read as the current context.
        AppUtils.currentActivity = this;
        SplashActivity.appContext = this;
        usernameEdit = findViewById(R.id.username);
        passwordEdit = findViewById(R.id.password);
        passwordToggle = findViewById(R.id.ivPAssshowBtn);
        loginButton = findViewById(R.id.btnLogin);
        warningText = findViewById(R.id.tvWarningMsg);
        loadingBar = findViewById(R.id.loading);
        mainLayout = findViewById(R.id.mainlayout);
        loginLayout = findViewById(R.id.llLogin);
        contactLayout = findViewById(R.id.llcontact);
        corpLayout = findViewById(R.id.corplayout);
        callText = findViewById(R.id.tvcall);
        emailText = findViewById(R.id.tvemail);
        appNameText = findViewById(R.id.appname);
        confirmButton= findViewById(R.id.btnConfirm);
        corpIdEdit=findViewById(R.id.etcorpid);
        // AllCaps upper-cases the corp id as it is typed or set.
        corpIdEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The field starts masked with the hide icon, which keeps the view consistent with
        // passwordHidden = true.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icn_hide_password));
        passwordHidden = true;
        passwordToggle.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Only a connected device reaches the setup and login paths; otherwise the warning panel
        // is shown at once.
        if (AppUtils.isNetworkConnected) {
            loginLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            try {
                DatabaseHelper db = new DatabaseHelper(this);
                // Takes corpid from the first gensetting row; if the table is empty,
                // AppUtils.corpId keeps whatever value it already had.
                Cursor cursor = db.query("Select * from gensetting");
                if (cursor.moveToFirst()) {
                    AppUtils.corpId = cursor.getString(cursor.getColumnIndexOrThrow("corpid"));
                }
                db.close();
                // A stored corp id skips the corp entry form and loads the setup straight away.
                if (!AppUtils.corpId.isEmpty()) {
                    LoadSetupTask loadSetupTask = new LoadSetupTask();
                    loadSetupTask.execute(new String[0]);
                }else{
                    Bundle bundle = this.getIntent().getExtras();
                    // The corp form appears only when the intent carries OPENFOR set to CORP;
                    // otherwise the login form stays visible with no setup loaded.
                    if (bundle != null && bundle.containsKey("OPENFOR") && bundle.getString("OPENFOR").equals("CORP")) {
                        loginLayout.setVisibility(View.GONE);
                        corpLayout.setVisibility(View.VISIBLE);
                        // A REFERCODE extra fills the field and starts setup without waiting for
                        // the confirm button; the value is read back from the field after the
                        // filter has run.
                        if (bundle.containsKey("REFERCODE")) {
                            corpIdEdit.setText(bundle.getString("REFERCODE"));
                            AppUtils.corpId = corpIdEdit.getText().toString();
                            LoadSetupTask loadSetupTask = new LoadSetupTask();
                            loadSetupTask.execute(new String[0]);
                        } else {
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty corp id only shows a toast, so setup never runs
                                    // with a blank id from this button.
                                    if (!corpIdEdit.getText().toString().isEmpty()) {
                                        AppUtils.corpId = corpIdEdit.getText().toString();
                                        LoadSetupTask loadSetupTask = new LoadSetupTask();
                                        loadSetupTask.execute(new String[0]);
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Invalid Store Id", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                }

            }catch (Exception e){
                // Any failure here, such as a missing gensetting table or column, is only logged,
                // and the layouts stay as they were last set.
                Log.e("onCreate", "onCreate: "+e.getMessage() );
            }
        }else{
            // Without a connection, both forms are hidden and only the warning panel with its text
            // is shown.
            loginLayout.setVisibility(View.GONE);
            corpLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            if (!AppUtils.isNetworkConnected) {
                warningText.setText("NO NTERNET");
            } else {
                warningText.setText("SET PERMISSION");
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation before quitting; every other key is passed to the default
        // handler and then reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) //Back key pressed
        {
            // Only the first down event opens the dialog, so holding the key does not stack
            // several dialogs.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0)
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirmation");
                builder.setMessage("Are you sure you want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        dialog.dismiss();
                                        // finishAndRemoveTask exists from Lollipop on; older
                                        // versions fall back to finishAffinity, and the network
                                        // monitor is only stopped from O_MR1 on.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                                SplashActivity.networkMonitor.stop();
                                            }
                                            finishAndRemoveTask();
                                        } else {
                                            finishAffinity();
                                        }
                                        // After the activities finish, the whole process is ended,
                                        // so no background task or static state survives the exit.
                                        System.exit(0);
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.create().show();

                return true; //Do not allow any other OnKeyDown method's functions to get called
            }
        } else {
            //Allow the system to handle special key codes (e.g. the volume or camera keys.)
            super.onKeyDown(keyCode, event);
            return true;
        }
        // Reached for a repeated or non-down back event, which is reported as not handled.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean netP = false, sdcReadP = false, sdcWriteP = false, carP = false, phoneStateP = false;
        switch (requestCode) {
            // Request code 101 matches the request below, and the grantResults positions follow
            // its permission order: INTERNET, READ_PHONE_STATE, READ_EXTERNAL_STORAGE,
            // WRITE_EXTERNAL_STORAGE, CAMERA.
            case 101:
                // An interrupted request can return fewer than five results, even none, and is
                // ignored so the indexing below cannot go out of range.
                if (grantResults.length < 5)
                    break; // request interrupted
                netP = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                phoneStateP = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                sdcReadP = (grantResults[2] == PackageManager.PERMISSION_GRANTED);//READ
                sdcWriteP = (grantResults[3] == PackageManager.PERMISSION_GRANTED);//WRITE
                carP = (grantResults[4] == PackageManager.PERMISSION_GRANTED);

                // Setup runs only when all five permissions are granted and the app is not already
                // registered, so a second grant does not reload it.
                if (sdcWriteP && phoneStateP && sdcReadP && carP && netP) {
                    AppUtils.permissionsGranted = true;
                    if (!AppUtils.appRegistered) {
                        LoadSetupTask loadSetupTask = new LoadSetupTask();
                        loadSetupTask.execute(new String[0]);
                    }

                } else {
                    AppUtils.permissionsGranted = false;
                    // Any denial asks again for all five with the same code, which brings the
                    // result back into this method.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.INTERNET,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, 101);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Loads the corp setup in the background, then decides on the main thread between auto-login,
     * a SYS11 sync with manual login, and the not-authorised panel.
     */
    public final class LoadSetupTask extends AsyncTask {


        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            try {
                // Exceptions are swallowed here, so the result depends only on what loadAppSetup
                // left in AppUtils.appRegistered.
                loadAppSetup();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            // The token arrives asynchronously and may be saved after the rest of this method has
            // run; commit writes it synchronously under key fbtoken.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w("LoginActivity", "getInstanceId failed", task.getException());
                        return;
                    }
                    String token = task.getResult().getToken();
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("B2BTOKEN", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("fbtoken", token);
                    editor.commit();
                }
            });
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            // The topic is the corp id, and the subscription is made even when the app turns out
            // not to be registered.
            messaging.subscribeToTopic(AppUtils.corpId);

            if (AppUtils.appRegistered) {
                mainLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                String uname = "", pass = "";
                Cursor c;
                try {
                    // The first gensetting row holds any credentials saved by an earlier
                    // successful login.
                    c = databaseHelper.query("Select * from gensetting");
                    // Returning early leaves the login form visible but starts neither auto-login
                    // nor a sync.
                    if (c == null)
                        return;
                    if (c.moveToFirst()) {
                        uname = c.getString(c.getColumnIndexOrThrow("userName"));
                        pass = c.getString(c.getColumnIndexOrThrow("password"));
                        c.getString(c.getColumnIndexOrThrow("userId"));
                        c.getString(c.getColumnIndexOrThrow("userMobile"));
                        databaseHelper.close();
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    Log.e("cursor", "onPostExecute:  " + e.getMessage());
                }


                // No saved credentials means a first login for this corp, so the corp id is stored
                // for the next start and SYS11 is refilled before the user types credentials;
                // doubling single quotes keeps the id a single SQL literal.
                if (uname.isEmpty() || pass.isEmpty()) {
                    databaseHelper.execute("Update gensetting set corpid = '" + AppUtils.corpId.replace("'", "''") + "'");
                    databaseHelper.close();
                    SyncSystemTask syncSystemTask = new SyncSystemTask();
                    syncSystemTask.execute(new String[0]);
                    mainLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    corpLayout.setVisibility(View.GONE);
                } else {
                    LoginTask loginTask = new LoginTask();
                    // Stored credentials log in automatically; execute uses the serial executor,
                    // unlike the login button's thread-pool call.
                    loginTask.execute(new String[]{uname, pass});
                }

            } else {
                mainLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                warningText.setText("You are not authorised to use this Application.");
            }

        }

        /**
         * Runs on LoadSetupTask's background thread and blocks on two nested tasks in turn, so the
         * AppUtils fields are filled before onPostExecute reads appRegistered.
         */
        private Void loadAppSetup() {
            try {
                QueryTask queryTask = new QueryTask();
                // The isnull defaults keep most columns non-null. The filter keeps only rows for
                // this corp id with app type BB or BT that are active and whose expdate is today
                // or later, with today formatted by AppUtils.dbDateFormat.
                String q = "Select  ID,isnull(Package,'') as Packagename,RegDate,isnull(Name,'') as Name,isnull(Address,'') as Address," +
                        "isnull(delday,1) as delday,isnull(ContactNo,'') as ContactNo," +
                        "   isnull(Email,'') as Email,isnull(WebSite,'') as Website,isnull(TNC,'') as TNC,isnull(IsActive,'') as IsActive," +
                        "  isnull(MBillAmount,0) as Mamount,isnull(MDeliveryCharge,0) as Charge,isnull(custid,'')   as custid," +
                        "isnull(offerdiscperc,0) as offerdiscperc,isnull(aboveamt,0) as aboveamt," +
                        "  isnull(abovediscperc,0) as abovediscperc,isnull(servername,'') as servername, ISNULL(dbname,'')   as dbname," +
                        "isnull(dbusername,'') as dbusername,isnull(dbpassword,'') as dbpassword,isnull(ftpurl,'')   as ftpurl,isnull(ftpuid,'') as " +
                        "ftpuid,isnull(ftppwd,'') as ftppwd,isnull(ftpdir,'') as ftpdir,isnull(ftppath,'') as " +
                        "ftppath,isnull(recprd,'') as recprd,isnull(catprd,'') as catprd,isnull(reccaption,'') as " +
                        "reccaption,isnull(catcaption,'') as catcaption,isnull(grpcaption,'') as " +
                        "grpcaption,isnull(deficon,'') as deficon,isnull(lstep,'N') as " +
                        "lstep,isnull(stepstr,'') as stepstr,isnull(lledger,'N') as lledger,isnull(lmrp,'N') as " +
                        "lmrp,isnull(qtyfactor,1) as QtyFactor,isnull(cfeffect,'N') as " +
                        "cfeffect,isnull(paymentdet,'') as paydet,isnull(allowoos,'N') as " +
                        "allowoos,isnull(oostext,'Out Of Stock') as oostext from APPSETUP where " +
                        "custid = '" + AppUtils.corpId.replace("'", "''") + "' and apptype in ('BB','BT') and " +
                        "IsActive='True' and expdate >= '" + AppUtils.dbDateFormat.format(new Date()) + "'";
                // get() blocks this thread until the query finishes; a null statement makes
                // getResultSet throw, and the outer catch then clears appRegistered.
                Statement stmt = (Statement) queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{q}).get();
                ResultSet rs = stmt.getResultSet();
                if (rs != null) {

                    // The row is read in a further background task; get() waits for its
                    // doInBackground, while its onPostExecute later fills the contact texts on the
                    // main thread.
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            try {
                                // first() works because QueryTask opens scroll-insensitive
                                // statements; if no row matches, appRegistered keeps its previous
                                // value.
                                if (rs.first()) {
                                    // The flag is set before the columns are read, so a failing
                                    // column read later in the block still ends as not registered,
                                    // through the catch.
                                    AppUtils.appRegistered = true;
                                    AppUtils.delDay = rs.getInt("delday");
                                    AppUtils.contactNo = rs.getString("ContactNo");
                                    AppUtils.address = rs.getString("Address");
                                    // RegDate is parsed with the database format and re-formatted
                                    // for display; a value that does not parse throws and lands in
                                    // the catch.
                                    AppUtils.regDate = AppUtils.displayDateFormat.format(AppUtils.dbDateFormat.parse(rs.getString("RegDate")));
                                    // Mamount and Charge come back as text, for example "250", and
                                    // are parsed to a double before AppUtils.amountFormat formats
                                    // them; non-numeric text throws into the catch.
                                    AppUtils.mAmount = AppUtils.amountFormat.format(Double.valueOf(rs.getString("Mamount")));
                                    AppUtils.deliveryCharge = AppUtils.amountFormat.format(Double.valueOf(rs.getString("Charge")));
                                    AppUtils.tnc = rs.getString("TNC") == null ? "" : rs.getString("TNC");
                                    AppUtils.email = rs.getString("Email") == null ? "" : rs.getString("Email");
                                    AppUtils.custId = rs.getString("custid") == null ? "" : rs.getString("custid");
                                    AppUtils.offerDiscPerc = rs.getString("offerdiscperc") == null ? "" : rs.getString("offerdiscperc");
                                    AppUtils.aboveAmt = rs.getString("aboveamt") == null ? "" : rs.getString("aboveamt");
                                    AppUtils.aboveDiscPerc = rs.getString("abovediscperc") == null ? "" : rs.getString("abovediscperc");
                                    AppUtils.serverName = rs.getString("servername") == null ? "" : rs.getString("servername");
                                    AppUtils.dbName = rs.getString("dbname") == null ? "" : rs.getString("dbname");
                                    AppUtils.dbUser = rs.getString("dbusername") == null ? "" : rs.getString("dbusername");
                                    AppUtils.dbPassword = rs.getString("dbpassword") == null ? "" : rs.getString("dbpassword");
                                    AppUtils.ftpUrl = rs.getString("ftpurl") == null ? "" : rs.getString("ftpurl");
                                    AppUtils.ftpUid = rs.getString("ftpuid") == null ? "" : rs.getString("ftpuid");
                                    AppUtils.ftpPwd = rs.getString("ftppwd") == null ? "" : rs.getString("ftppwd");
                                    AppUtils.ftpDir = rs.getString("ftpdir") == null ? "" : rs.getString("ftpdir");
                                    AppUtils.ftpPath = rs.getString("ftppath") == null ? "" : rs.getString("ftppath");
                                    AppUtils.appName = rs.getString("Name") == null ? "2131689520" : rs.getString("Name");
                                    AppUtils.recPrd = rs.getString("recprd") == null ? "N" : rs.getString("recprd");
                                    AppUtils.catPrd = rs.getString("catprd") == null ? "N" : rs.getString("catprd");
                                    AppUtils.recCaption = rs.getString("reccaption") == null ? "Recommended Products" : rs.getString("reccaption");
                                    AppUtils.lStep = rs.getString("lstep") == null ? "N" : rs.getString("lstep");
                                    AppUtils.stepStr = rs.getString("stepstr") == null ? "" : rs.getString("stepstr");
                                    AppUtils.ledgerFlag = rs.getString("lledger") == null ? "N" : rs.getString("lledger");
                                    AppUtils.catCaption = rs.getString("catcaption") == null ? "" : rs.getString("catcaption");
                                    AppUtils.grpCaption = rs.getString("grpcaption") == null ? "" : rs.getString("grpcaption");
                                    AppUtils.lmrp = rs.getString("lmrp") == null ? "N" : rs.getString("lmrp");
                                    // A quantity factor of zero or less becomes 1, so 0 gives 1
                                    // and 6 stays 6; the query already turns NULL into 1.
                                    AppUtils.qtyFactor = rs.getInt("QtyFactor") <= 0 ? 1 : rs.getInt("QtyFactor");
                                    AppUtils.cfEffect = rs.getString("cfeffect") == null ? "N" : rs.getString("cfeffect");
                                    AppUtils.defIcon = rs.getString("deficon");
                                    AppUtils.payDet = rs.getString("paydet");
                                    AppUtils.allowOos = rs.getString("allowoos");
                                    AppUtils.oosText = rs.getString("oostext");
                                }

                            } catch (Exception e) {
                                // Any read or parse error drops registration, which sends
                                // LoadSetupTask to the not-authorised panel.
                                AppUtils.appRegistered = false;
                                Log.e("exception", "doInBackground: " + e.getMessage());
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            callText.setText(AppUtils.contactNo);
                            emailText.setText(AppUtils.email);
                            appNameText.setText(AppUtils.appName);

                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]).get();
                } else {
                    // A null result set means the query produced no rows object, and the app is
                    // treated as unregistered.
                    AppUtils.appRegistered = false;
                    Log.e("result check else", "Check: Application is Not Registred ");
                }

            } catch (Exception e) {
                AppUtils.appRegistered = false;
                Log.e("main exception", "Check: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

    }


    /**
     * Replaces the local SYS11 table with the FIELD01 and FIELD03 pairs of the remote PLSYS11
     * table.
     */
    public final class SyncSystemTask extends AsyncTask {
        boolean finished = false;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            return syncSystemTable();
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.cancel();
            // Closes the helper that syncSystemTable wrote through, once the background work is
            // done.
            databaseHelper.close();
        }

        private Void syncSystemTable() {
            try {
                // The local rows are deleted before the remote query, so SYS11 stays empty if the
                // query fails or returns nothing.
                databaseHelper.execute("Delete From SYS11");
                QueryTask queryTask = new QueryTask();
                String q = "select * from PLSYS11";
                Statement stmt = (Statement) queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{q}).get();
                ResultSet rs = stmt.getResultSet();
                if (rs != null) {
                    try {
                        if (rs.first()) {
                            // Walks the scrollable result from the first row until it moves past
                            // the last, inserting one local row per remote row.
                            while (!rs.isAfterLast()) {
                                // The values are bound as parameters instead of being joined into
                                // the SQL text.
                                databaseHelper.execute("Insert into SYS11 values(?, ?)", rs.getString("FIELD01"), rs.getString("FIELD03"));
                                rs.next();
                            }
                        } else {
                            // An empty PLSYS11 also clears AppUtils.loggedIn.
                            progressDialog.cancel();
                            AppUtils.loggedIn = false;
                        }
                    } catch (SQLException e) {
                        progressDialog.cancel();
                        Log.e("sql State", "doInBackground: SQLstate  " + e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                } else {
                    progressDialog.cancel();
                }

            } catch (Exception e) {
                progressDialog.cancel();
                databaseHelper.close();
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Checks one username and password pair against the remote user table, then either records the
     * session and opens the main screen or reports the failure.
     */
    public final class LoginTask extends AsyncTask {
        boolean found = false;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            // The caller passes a String[], and raw execute hands that same array through as objs,
            // so the cast holds.
            return loginUser((String[]) objs);
        }


        @Override
        protected void onPostExecute(Object o) {
            progressDialog.cancel();
            // The setup flag is checked first, so an unregistered app shows the warning panel even
            // when the credentials would match.
            if (AppUtils.appRegistered) {
                if (AppUtils.loggedIn) {
                    //if record found
                    DatabaseHelper db = new DatabaseHelper(LoginActivity.this);
                    // Saving the corp id and credentials lets the next LoadSetupTask log in
                    // without the form; quoteText doubles single quotes in each value.
                    db.execute("Update gensetting set corpid = '" + quoteText(AppUtils.corpId) + "', userId = '" + quoteText(AppUtils.userId) + "', userName = '" + quoteText(AppUtils.userName) + "', password = '" + quoteText(AppUtils.password) + "',fullName = '" + quoteText(AppUtils.fullName) + "'");
                    db.close();
                    Intent intent = new Intent(LoginActivity.this, NavigationActivity.class);
                    // CLEAR_TOP together with finish keeps the login screen from staying on the
                    // back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // if record not found
                    Toast.makeText(LoginActivity.this, "Invalid Login Details For " + AppUtils.userName, Toast.LENGTH_LONG).show();
                }
            } else {
                progressDialog.cancel();
                mainLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                warningText.setText("You are not authorised to use this Application.");
            }

        }

        /**
         * Turns O'Brien into O''Brien and keeps null as null.
         */
        private String quoteText(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        private Void loginUser(String... args) {
            try {
                // Uses the QueryTask in AppUtils instead of this activity's nested one; its result
                // is cast to a Statement in the same way.
                AppUtils.QueryTask queryTask = new AppUtils.QueryTask();
                // quotes are doubled so the entered values stay string literals
                String q = "select *,isnull(cm01.FIELD10,0.00) as F10, isnull(cm01.FIELD99,0.00) as F99" +
                        " from UserMast UM inner join  M01 cm01 on cm01.FIELD01 = UM.FIELD01 where " +
                        " UM.username='" + args[0].replace("'", "''") + "'" +
                        " and UM.password='" + args[1].replace("'", "''") + "' and isactive = 'True'" +
                        " and UM.custid = '" + AppUtils.custId + "'";

                Statement stmt = (Statement) queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{q}).get();
                ResultSet rs = stmt.getResultSet();
                if (rs != null) {
                    try {
                        // Only the first matching row is read, even if several users share the
                        // same name and password.
                        if (rs.first()) {
                            AppUtils.userId = rs.getString("Id");
                            AppUtils.userName = rs.getString("username");
                            AppUtils.password = rs.getString("password");
                            AppUtils.custId = rs.getString("CustID");
                            AppUtils.loginId = rs.getString("Id");
                            AppUtils.customerCode = rs.getString("FIELD01");
                            AppUtils.fullName = rs.getString("FIELD02");
                            AppUtils.loggedIn = true;
                            // The balance is worked out only when the setup enabled the ledger.
                            // With F10 = 1000, an F99 of -200 gives 800 and an F99 of 300 gives
                            // 700.
                            if (AppUtils.ledgerFlag.equals("Y")) {
                                double OPbalance = Double.valueOf(rs.getString("F10"));
                                double balance = Double.valueOf(rs.getString("F99"));
                                if (balance < 0) {
                                    AppUtils.balance = OPbalance + balance;
                                } else {
                                    AppUtils.balance = OPbalance - balance;
                                }
                            }
                        } else {
                            // No matching row marks the login as failed, and onPostExecute then
                            // shows the invalid-details toast.
                            progressDialog.cancel();
                            AppUtils.loggedIn = false;
                        }
                    } catch (SQLException e) {
                        progressDialog.cancel();
                        Log.e("sql State", "doInBackground: SQLstate  " + e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                } else {
                    progressDialog.cancel();
                    AppUtils.loggedIn = false;
                }

            } catch (Exception e) {
                // Errors such as a null statement are logged and leave AppUtils.loggedIn
                // unchanged.
                progressDialog.cancel();
                Log.e("check user excption", "doInBackground: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Runs one SQL string over the shared remote connection and returns the statement only when it
     * produced a result set.
     */
    public final class QueryTask extends AsyncTask {
        String statusMessage = "";
        /**
         * Stays null unless the query returned a result set, so callers get null for updates,
         * failures or no connection.
         */
        Statement statement = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runQuery((String[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            statusMessage.isEmpty();
        }

        private Statement runQuery(String... params) {
            try {
                String query = params[0];
                // The provider is created lazily, and the connection is reopened when it is
                // missing or closed, so all tasks share one AppUtils.dbConnection.
                if (AppUtils.connectionProvider == null)
                    AppUtils.connectionProvider = new ConnectionProvider();
                if (AppUtils.dbConnection == null || AppUtils.dbConnection.isClosed())
                    AppUtils.dbConnection = AppUtils.connectionProvider.connect("");
                if (AppUtils.dbConnection == null) {
                    statusMessage = "Internet Connection Required";
                } else {
                    // A scroll-insensitive, read-only statement lets callers use first() and
                    // isAfterLast() on the result.
                    Statement stmt = AppUtils.dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    // execute returns true only when the first result is a result set, and only
                    // that case keeps the statement.
                    boolean flag = stmt.execute(query);
                    if (flag) {
                        stmt.setFetchDirection(ResultSet.FETCH_UNKNOWN);
                        statement = stmt;
                    }
                }
            } catch (Exception e) {
                // Failures are only printed, and the null statement that follows makes each
                // caller's getResultSet call throw into its own catch.
                e.printStackTrace();
            }
            return statement;
        }

    }

}
