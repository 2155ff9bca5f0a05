/*
 * Builds the account screen from static AppUtils values and routes taps on seven entries through
 * one onClick switch. Three entries open other activities, and change password is started for a
 * result so this fragment can send the user back to login. The four filter entries store a mode in
 * SearchFragment.filterMode and switch NavigationActivity to tab 5.
 */
package com.beltavik.plusb2b.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.activities.ChangePasswordActivity;
import com.beltavik.plusb2b.activities.LoginActivity;
import com.beltavik.plusb2b.activities.NavigationActivity;
import com.beltavik.plusb2b.activities.TermsAndConditionActivity;
import com.beltavik.plusb2b.activities.WriteUsActivity;
import com.beltavik.plusb2b.utils.AppUtils;

/**
 * Account tab: the user and the store, the change password / terms / write-to-us screens, and the
 * Generic / Usage / Category / Special lists of the search tab.
 */
public final class AccountFragment extends Fragment implements View.OnClickListener {
    // Not 1: NavigationActivity.onActivityResult treats 1 as its own code.
    static final int CHANGE_PASSWORD_REQUEST = 120;
    View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The texts are read once when the view is created, so later changes to the AppUtils
        // values show only after the view is rebuilt.
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        ((TextView) rootView.findViewById(R.id.tvHeaderTitle)).setText("Account");
        ((TextView) rootView.findViewById(R.id.tvFullName)).setText(AppUtils.fullName);
        ((TextView) rootView.findViewById(R.id.tvUserName)).setText(AppUtils.userName);
        ((TextView) rootView.findViewById(R.id.tvStoreName)).setText(AppUtils.appName);
        ((TextView) rootView.findViewById(R.id.tvStoreContact)).setText(AppUtils.contactNo);
        ((TextView) rootView.findViewById(R.id.tvStoreEmail)).setText(AppUtils.email);
        ((TextView) rootView.findViewById(R.id.tvStoreAddress)).setText(AppUtils.address);
        // Every id here must exist in fragment_account, or findViewById returns null and setting
        // the listener throws.
        int[] entries = {R.id.tvChangePassword, R.id.tvTerms, R.id.tvWriteUs,
                R.id.tvGeneric, R.id.tvUsage, R.id.tvCategory, R.id.tvSpecial};
        for (int id : entries) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        // An id not handled below falls through and does nothing.
        switch (v.getId()) {
            case R.id.tvChangePassword:
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult with the same request code.
                startActivityForResult(new Intent(getActivity(), ChangePasswordActivity.class), CHANGE_PASSWORD_REQUEST);
                break;
            case R.id.tvTerms:
                startActivity(new Intent(getActivity(), TermsAndConditionActivity.class));
                break;
            case R.id.tvWriteUs:
                startActivity(new Intent(getActivity(), WriteUsActivity.class));
                break;
            case R.id.tvGeneric:
                showFilter("GENERIC");
                break;
            case R.id.tvUsage:
                showFilter("USAGE");
                break;
            case R.id.tvCategory:
                showFilter("CATEGORY");
                break;
            case R.id.tvSpecial:
                showFilter("SPECIAL");
                break;
        }
    }

    private void showFilter(String mode) {
        // The mode is stored before the tab switch so it is already in place when the search tab
        // is selected.
        SearchFragment.filterMode = mode;
        NavigationActivity.selectTab(5);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChangePasswordActivity clears the saved credentials before it returns RESULT_OK.
        if (requestCode == CHANGE_PASSWORD_REQUEST && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            // Finishing the host activity removes it from the back stack, so back from the login
            // screen does not return to it.
            getActivity().finish();
        }
    }
}
