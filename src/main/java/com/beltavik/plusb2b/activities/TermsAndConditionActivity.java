/*
 * Shows the terms text held in AppUtils.tnc under a toolbar titled "Terms & Condition", with an up
 * arrow that closes the screen.
 */
package com.beltavik.plusb2b.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;

public class TermsAndConditionActivity extends AppCompatActivity {

    TextView termsText;
    Toolbar toolbar;

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        termsText = findViewById(R.id.tv_T_C);
        toolbar = findViewById(R.id.toolbar);

        // If the layout has no toolbar, no action bar is set up and only the text is shown.
        if (toolbar != null) {
            // The app theme is applied to the toolbar's context before the toolbar becomes the
            // action bar.
            toolbar.getContext().setTheme(AppUtils.getAppTheme());
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Terms & Condition");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();

        }
        termsText.setText(AppUtils.tnc);

    }
}
