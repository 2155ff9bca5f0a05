/*
 * Runs the launch screen: it prepares the local database, asks Play for an immediate in-app
 * update, reads the install referrer once, and after a fixed delay starts watching connectivity so
 * the app moves on to LoginActivity. State is shared through static fields. onCreate stores this
 * activity in appContext, the update check sets installReady, and the referrer read fills
 * referrerUrl, and navigateToLogin reads all three when it builds the Login intent. The update
 * result returns through onActivityResult under request code 101, and onResume requests the flow
 * again while a developer-triggered update is in progress.
 */
package com.beltavik.plusb2b.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;
import com.beltavik.plusb2b.utils.Conn_Recivere;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.beltavik.plusb2b.utils.NetworkMonitor;
import com.beltavik.plusb2b.utils.NetworkStateCallback;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SplashActivity extends AppCompatActivity implements InstallStateUpdatedListener {
    /**
     * Delay in milliseconds before connectivity handling starts; 3000 gives 3 seconds.
     */
    private static int splashDelayMs = 3000;

    /**
     * Holds this activity from onCreate on; navigateToLogin casts it to AppCompatActivity, so it
     * must hold an activity.
     */
    public static Context appContext;

    @SuppressLint("StaticFieldLeak")
    static DatabaseHelper databaseHelper;

    /**
     * Lowest clientVersionStalenessDays() value for which onActivityResult requests the flow again.
     */
    final static Integer minUpdatePriority = 1;

    /**
     * Set by checkUpdateStatus; while true, the online branch of navigateToLogin opens nothing.
     */
    static boolean installReady = false;

    /**
     * Preference key set to true after a successful referrer read, so later launches skip the
     * lookup.
     */
    private final String retailPrefKey = "PLUSRETAIL";

    /**
     * Stays empty until the referrer read succeeds; navigateToLogin parses it for a referral code.
     */
    static String referrerUrl = "";

    AppUpdateManager appUpdateManager;
    Task<AppUpdateInfo> updateInfoTask;

    /**
     * Assigned only on the pre-O_MR1 path of the delayed task, so it stays null on newer versions.
     */
    BroadcastReceiver connectivityReceiver;
    IntentFilter connectivityFilter;
    boolean initialized = false;

    //For checking Internet
    public static NetworkMonitor networkMonitor;

    /**
     * A single worker thread, so the referrer connection is made off the main thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    // Runs the delayed connectivity setup; emptied in onDestroy so it never runs after this screen
    private final Handler delayHandler = new Handler();

    /**
     * On an OK response, stores the referrer in referrerUrl, passes it to the campaign receiver,
     * sets the preference and ends the connection. A RemoteException or a non-OK code ends the
     * connection without setting the preference, so the read is tried again on the next launch.
     */
    private void startReferrerConnection(final InstallReferrerClient service) {

        service.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                {
                    ReferrerDetails response;
                    try {
                        response = service.getInstallReferrer();
                    } catch (RemoteException e) {
                        Log.d("PRREFER", "exception := " + e.getMessage());
                        e.printStackTrace();
                        service.endConnection();
                        return;
                    }
                    //gives referrer url
                    referrerUrl= response.getInstallReferrer();

                    Log.d("PRREFER", "referrerUrl := " + referrerUrl);

                    // The campaign receiver gets an INSTALL_REFERRER intent whose "referrer" extra
                    // carries the value; posting to the main looper runs onReceive on the main
                    // thread rather than on the thread that delivers this callback.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CampaignTrackingReceiver referrerReceiver = new CampaignTrackingReceiver();
                            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                            intent.putExtra("referrer", referrerUrl);
                            referrerReceiver.onReceive(getApplicationContext(),intent);
                        }
                    });

                    // commit() writes synchronously to this activity's own preferences, the same
                    // ones onCreate checks.
                    getPreferences(MODE_PRIVATE).edit().putBoolean(retailPrefKey, true).commit();
                    service.endConnection();
                } else {
                    service.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    //Function to move to Login Activity
    public static void navigateToLogin() {
        // Offline, Login opens with no extras and the session fields are left untouched. Online,
        // the session fields are cleared first, and Login opens only when no update was found.
        if (!AppUtils.isNetworkConnected) {
            Intent intent = new Intent(appContext, LoginActivity.class);
            // NO_HISTORY keeps Login off the back stack once left, and finishing appContext closes
            // the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            appContext.startActivity(intent);
            ((AppCompatActivity) appContext).finish();
        } else {

            AppUtils.sessionUserId = "";
            AppUtils.sessionUserName = "";
            AppUtils.sessionToken = "";
            AppUtils.sessionCompanyId = "";
            AppUtils.loggedInUser = null;
            AppUtils.userProfile=null;

            if(!installReady) {
                final Intent intent = new Intent(appContext, LoginActivity.class);
                intent.putExtra("OPENFOR", "CORP");
                // The code is whatever follows the first '=' and must itself start with PL. For
                // "utm_source=PL42" that gives "PL42", which is attached as REFERCODE. For
                // "a=b&c=PL42" it gives "b&c=PL42", which is skipped even though the URL contains
                // "=PL".
                if (referrerUrl != null && !referrerUrl.isEmpty() && referrerUrl.contains("=PL")) {
                    String ref=referrerUrl.substring(referrerUrl.indexOf("=") + 1);
                    if(!ref.isEmpty() && ref.startsWith("PL"))
                        intent.putExtra("REFERCODE", ref);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                appContext.startActivity(intent);
                ((AppCompatActivity) appContext).finish();
            }
        }
    }

    /**
     * Listens on the task fetched in onCreate, so every call sees that one query's result. If an
     * update is available, it sets installReady and launches the flow; otherwise it clears
     * installReady.
     */
    private void checkUpdateStatus() {
        updateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    installReady = true;
                    SplashActivity.this.startUpdateFlow(appUpdateInfo);

                        /*
                            Request the update.
                        */
                }
                else
                    installReady = false;
            }
        });
    }

    public final void startUpdateFlow(AppUpdateInfo updateInfo) {
        try {
            // 101 is the request code onActivityResult matches. A SendIntentException is only
            // printed, and startup continues.
            appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this, 101);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onStateUpdate(InstallState installState) {
        // Only the DOWNLOADED status is handled; other install states are ignored.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.show();
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            // A cancel and a failed update both restart checkUpdateStatus.
            if (resultCode == RESULT_OK) {
                this.updateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // The flow is requested again only when clientVersionStalenessDays() is
                        // non-null and at least minUpdatePriority (1), and a flexible update is allowed.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.clientVersionStalenessDays() != null
                                && appUpdateInfo.clientVersionStalenessDays() >= minUpdatePriority
                                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build())) {
                            SplashActivity.this.startUpdateFlow(appUpdateInfo);
                        }
                    }
                });
            } else if (resultCode == RESULT_CANCELED) {
                //ReInitiate the Update
                Log.e("UpdateflowfailedResult".concat(String.valueOf(resultCode)), "");
                // updateInfoTask is not fetched again, so the retry acts on the same AppUpdateInfo
                // as the first attempt.
                checkUpdateStatus();
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                //Reinitiate the Update after failed
                checkUpdateStatus();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Set first because navigateToLogin and the delayed task start activities through this
        // static reference.
        appContext = this;

        // Prepare the local database
        databaseHelper = new DatabaseHelper(this);
        try {
            // The database is built only when databaseExists reports it missing. Opening it for
            // reading makes DatabaseHelper create it, and close releases the handle; an
            // IOException is printed and startup goes on.
            if(!DatabaseHelper.databaseExists())
            {
                databaseHelper.getReadableDatabase();
                databaseHelper.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        /*
            Fire the update check
        */
        appUpdateManager = AppUpdateManagerFactory.create(this/*context*/);
        // Registering this activity routes install progress to onStateUpdate.
        appUpdateManager.registerListener(this/*appUpdateInstallStateListener*/);

        // Fetched once here; checkUpdateStatus, onActivityResult and onResume all attach listeners
        // to this same task.
        this.updateInfoTask = appUpdateManager.getAppUpdateInfo();

        checkUpdateStatus();

        if(!getPreferences(MODE_PRIVATE).getBoolean(retailPrefKey,false))
        {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            // Runs on the executor so connecting to the referrer service does not block onCreate.
            executor.execute(() -> startReferrerConnection(referrerClient));
        }
        else{
            Log.d("PRREFER","RETURN");
        }

        // If the activity is destroyed before the delay ends, onDestroy removes this runnable.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // From API 27 (O_MR1), the default network callback is used; older versions
                    // register a CONNECTIVITY_ACTION broadcast receiver instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        networkMonitor = new NetworkMonitor(getApplicationContext());

                        /* Register the default network callback */
                        try {
                            networkMonitor.connectivityManager = (ConnectivityManager) networkMonitor.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            assert networkMonitor.connectivityManager != null;
                            // From here on, AppUtils.isNetworkConnected follows the default
                            // network, and each change opens Login through navigateToLogin.
                            networkMonitor.connectivityManager.registerDefaultNetworkCallback(
                                    networkMonitor.networkCallback = new NetworkStateCallback(networkMonitor));
                        } catch (Exception e) {
                            Log.d("registerDefaultNetworkCallback", "hello" + e.getMessage());
                            // If registration throws, the app is treated as offline.
                            AppUtils.isNetworkConnected = false;
                        }

                        ConnectivityManager manager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                        // A null active network counts as offline, and a network that is still
                        // connecting counts as connected.
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();

                        // When online, the callback's onAvailable opens Login and the splash only
                        // finishes here; the offline case opens Login here.
                        if(isConnected)
                            SplashActivity.this.finish();
                        else {
                            final Intent intent = new Intent(SplashActivity.appContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            appContext.startActivity(intent);
                            ((AppCompatActivity) appContext).finish();
                        }
                    }else {

                        /* Initialize the Connectivity receiver */
                        connectivityReceiver = new Conn_Recivere();

                        /* Register filter for the connectivity broadcast */
                        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

                        /* Register the receiver for checking connectivity */
                        Intent polling = new Intent(SplashActivity.this, Conn_Recivere.class);
                        polling.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        // The receiver is registered on this activity, which is why onDestroy
                        // unregisters it.
                        SplashActivity.this.registerReceiver(connectivityReceiver, connectivityFilter);

                    }
                } catch (Exception e) {
                    // Any exception in the delayed setup is logged and swallowed, and nothing in
                    // this block then leaves the splash.
                    Log.e("spalsh_exception", "onCreate: " + e.getMessage());
                }
            }
        }, splashDelayMs);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so the delayed setup cannot run after
        // destruction.
        delayHandler.removeCallbacksAndMessages(null);
        // The receiver exists only on the pre-O_MR1 path and only after the delayed task has run,
        // hence the null check.
        if (connectivityReceiver != null) {
            /* Unregister connectivity receiver */
            unregisterReceiver(connectivityReceiver);
        }
    }

    /* Override callback when user resumes the activity, check for important update and resume the installation */
    @Override
    public void onResume() {
        super.onResume();
        this.updateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Only a developer-triggered update that is still in progress is resumed here, so
                // returning to the app calls startUpdateFlow again.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    SplashActivity.this.startUpdateFlow(appUpdateInfo);
                }
            }
        });
    }
}
