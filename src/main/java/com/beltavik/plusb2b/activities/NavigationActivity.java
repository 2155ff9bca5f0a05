/*
 * Hosts the main screen: a bottom navigation bar whose items swap the Home, Orders, Account and
 * Cart fragments into one container, plus a Search fragment reachable only through selectTab. The
 * bar and the fragment manager sit in static fields that onCreate sets, so the static selectTab
 * and selectMenuItem work from other classes only after this activity has been created. onCreate
 * also computes the April-to-March financial year into AppUtils and asks for runtime permissions.
 * onRequestPermissionsResult asks again while a refusal is not final. Every back action opens an
 * exit dialog whose Yes path writes cart quantities back with resetSession and ends the process.
 */
package com.beltavik.plusb2b.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.cart.AccountFragment;
import com.beltavik.plusb2b.cart.CartFragment;
import com.beltavik.plusb2b.cart.HomeFragment;
import com.beltavik.plusb2b.cart.OrdersFragment;
import com.beltavik.plusb2b.cart.SearchFragment;
import com.beltavik.plusb2b.utils.AppUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class NavigationActivity extends AppCompatActivity {

    /**
     * Set in onCreate; selectTab reads it without a null check, so calling selectTab before this
     * activity has been created throws.
     */
    public static BottomNavigationView bottomNavigation;
    /**
     * Also set in onCreate; showFragment does nothing while it is still null, so fragment switches
     * requested earlier are dropped.
     */
    static FragmentManager fragmentManager;

    /**
     * Marks the item checked, then shows a new instance of the matching fragment; an id outside
     * the four cases is only checked. A fresh fragment is built on every call, so reselecting a
     * tab rebuilds its screen.
     */
    static void selectMenuItem(MenuItem menuItem) {
        menuItem.setChecked(true);

        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                showFragment(new HomeFragment());
                break;
            case R.id.nav_orders:
                showFragment(new OrdersFragment());
                break;
            case R.id.nav_account:
                showFragment(new AccountFragment());
                break;
            case R.id.nav_cart:
                showFragment(new CartFragment());
                break;
        }
    }

    private static void showFragment(Fragment newFragment) {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment occupies the container, so one tab fragment is
            // shown at a time; nothing is added to the back stack, which leaves the back key to
            // the exit dialog.
            transaction.replace(R.id.fragment_container, newFragment);
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, where a plain commit would throw IllegalStateException.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Positions 0 to 4 go through the menu so the bar shows the item as checked; position 5 shows
     * the search fragment with no menu item changed, and any higher position does nothing. For
     * example selectTab(2) checks the third menu item and shows its fragment.
     */
    public static void selectTab(int position) {
        if (position < 5) {
            final Menu menu = bottomNavigation.getMenu();
            MenuItem menuItem = menu.getItem(position);
            selectMenuItem(menuItem);
        } else if (position == 5) {
            showFragment(new SearchFragment());
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, turning ab'c
     * into ab''c; String.valueOf turns null into the text null.
     */
    private static String escapeSqlLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Clears the logged-in user's fields in AppUtils, writes each cart line back to table M21,
     * then empties both cart lists; the lists are cleared only after the loop because the loop
     * reads cartItems.
     */
    static void resetSession() {
        HomeFragment.cancelSlideTimer();
        AppUtils.loggedIn = false;
        AppUtils.userName = "";
        AppUtils.customerCode = "";
        AppUtils.customerCode = "";
        AppUtils.dealerCode = "";
        AppUtils.fullName = "";
        AppUtils.filterValue1 = "";
        AppUtils.filterValue2 = "";
        AppUtils.filterValue3 = "";
        AppUtils.filterValue4 = "";

        // Each item must hold numeric CartTotalQTY and FIELD81 values and a FIELD01 key; the two
        // numbers are summed into FIELD98T of the M21 row whose FIELD01 matches. For example
        // CartTotalQTY 2 and FIELD81 3 store 5, formatted by AppUtils.priceFormat.
        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            final HashMap item = AppUtils.cartItems.get(i);
            try {
                String upsql = " UPDATE M21 SET FIELD98T = " + AppUtils.priceFormat.format(Double.valueOf(item.get("CartTotalQTY").toString()) + Double.valueOf(item.get("FIELD81").toString())) +
                        " WHERE FIELD01 = '" + escapeSqlLiteral(item.get("FIELD01")) + "'";
                // get() waits for each update before the next starts, so the writes finish in cart
                // order before the lists are cleared; an ExecutionException or
                // InterruptedException is printed and the loop goes on to the next item.
                new AppUtils.SqlExecuteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{upsql}).get();
            } catch (ExecutionException ex) {
                ex.printStackTrace();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        AppUtils.cartItems.clear();
        AppUtils.cartList.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // Stored statically so showFragment, called from the static methods, can reach it.
        fragmentManager = getSupportFragmentManager();

        // Publishes this activity as the current activity and app context for code that reads
        // these static fields.
        AppUtils.currentActivity = this;
        SplashActivity.appContext = this;

        // The financial year runs from April 1 to March 31 of the next year
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            Calendar.getInstance().get(Calendar.DATE);
            // Calendar.MONTH is zero-based, so 0 to 2 are January to March, which still belong to
            // the year that began the previous April; from April on the current year is the start
            // year.
            if (month < 3) year--;

            AppUtils.financialYearStart = "" + year + "-04-01";
            final Calendar c = Calendar.getInstance();
            // The end date is parsed only to read March's day count with getActualMaximum, which
            // becomes the day part of financialYearEnd; on a ParseException financialYearStart is
            // already set but financialYearEnd is left unchanged.
            c.setTime(AppUtils.dateFormat.parse("" + (year + 1) + "-03-31"));
            int lastMonthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            AppUtils.financialYearEnd = "" + (year + 1) + "-03-" + lastMonthDays;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first menu item is selected once at start, so the first tab's fragment fills the
        // container before the user taps anything.
        bottomNavigation = findViewById(R.id.bot_navigation);
        if (bottomNavigation != null) {
            final Menu menu = bottomNavigation.getMenu();
            MenuItem menuItem = menu.getItem(0);
            selectMenuItem(menuItem);
        }
        // Each tap goes through selectMenuItem, which marks the item checked and swaps the
        // fragment itself.
        bottomNavigation.setOnNavigationItemSelectedListener(
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    selectMenuItem(menuItem);
                    return false;
                }
            });

        // The check covers four permissions while the request asks for five, adding
        // READ_PHONE_STATE; AppUtils.permissionsGranted reflects only the four checked ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean permissionsGranted = true;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) permissionsGranted = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) permissionsGranted = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) permissionsGranted = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) permissionsGranted = false;
            AppUtils.permissionsGranted = permissionsGranted;
            if (permissionsGranted == false) {
                // Request code 1 is what onRequestPermissionsResult matches, and the order of this
                // array fixes each entry's index in grantResults.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                }, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Fewer than five results, such as the empty array an interrupted request
                // delivers, stop here before the index reads below.
                if (grantResults.length < 5)
                    break; // request interrupted
                // asked again only while a denied permission has not been refused for good
                boolean askAgain = false;
                // shouldShowRequestPermissionRationale is false after a permanent refusal, so
                // askAgain stays false once every denied permission has been refused for good,
                // which ends the chain of requests.
                for (int i = 0; i < permissions.length; i++)
                    askAgain |= grantResults[i] != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                // Indices follow the request array: 0 INTERNET, 1 READ_PHONE_STATE, 2
                // READ_EXTERNAL_STORAGE, 3 WRITE_EXTERNAL_STORAGE, 4 CAMERA.
                boolean internetAllowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean phoneAllowed = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean readAllowed = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean writeAllowed = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                boolean cameraAllowed = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                if ((writeAllowed == false || phoneAllowed == false || readAllowed == false || cameraAllowed == false || internetAllowed == false) && askAgain) {
                    ActivityCompat.requestPermissions(NavigationActivity.this, new String[] {
                            Manifest.permission.INTERNET,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                    }, 1);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                selectTab(5);
                finish();
                break;
        }
    }

    private void showExitDialog() {
        // Not cancelable, so a tap outside or a back press cannot close the dialog; only Yes or No
        // does.
        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.dismiss();
                        // resetSession waits for each cart write, so the database updates complete
                        // before the process is stopped below.
                        resetSession();
                        // From API 27 the network monitor is stopped first; from API 21
                        // finishAndRemoveTask also drops the task from recents, while older
                        // versions use finishAffinity to finish this activity and those below it
                        // with the same affinity. System.exit(0) then ends the whole process,
                        // static AppUtils state included.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) SplashActivity.networkMonitor.stop();
                            finishAndRemoveTask();
                        } else {
                            finishAffinity();
                        }
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            result = true;
            showExitDialog();
        } else if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
