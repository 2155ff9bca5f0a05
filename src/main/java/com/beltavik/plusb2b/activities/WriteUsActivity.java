/*
 * Shows contact details taken from AppUtils and lets the user send a typed query by email. The
 * back arrow and system back both end up finishing the screen. Submit checks that the text is not
 * empty, opens a mail chooser with the query as body, and then clears the field.
 */
package com.beltavik.plusb2b.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;

public class WriteUsActivity extends AppCompatActivity {
    TextView addressText;
    ImageView backButton;
    TextView contactText;
    TextView emailText;
    TextView headerTitle;
    EditText queryInput;
    TextView submitButton;

    @Override
    public void onBackPressed() {
        // The default back handling runs before the explicit finish; the back arrow also routes
        // through here.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_us);
        this.backButton = findViewById(R.id.ivBack);
        this.headerTitle = findViewById(R.id.tvHeaderTitle);
        this.headerTitle.setText("Write To Us");
        this.queryInput = findViewById(R.id.etQuery);
        this.contactText = findViewById(R.id.txtcontact);
        this.emailText = findViewById(R.id.txtgmail);
        this.addressText = findViewById(R.id.txtaddresscontact);
        this.submitButton = findViewById(R.id.txtsubmit);
        this.emailText.setText(AppUtils.email);
        this.addressText.setText(AppUtils.address);
        this.contactText.setText(AppUtils.contactNo);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteUsActivity.this.onBackPressed();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows an inline error and stops without building any intent.
                if (WriteUsActivity.this.queryInput.getText().toString().isEmpty()) {
                    WriteUsActivity.this.queryInput.setError("please enter query");
                    return;
                }
                String[] mailTo = {AppUtils.email};
                String subject = "Remedy Hub";
                String text = WriteUsActivity.this.queryInput.getText().toString();
                Intent emailIntent = new Intent("android.intent.action.SEND");
                // The recipient is read from the displayed email text, which onCreate filled from
                // AppUtils.email.
                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{WriteUsActivity.this.emailText.getText().toString()});
                emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
                emailIntent.putExtra("android.intent.extra.TEXT", text);
                emailIntent.setType("text/html");
                // setPackage limits the send intent to that single package, so the chooser offers
                // only that app.
                emailIntent.setPackage("com.google.android.gm");
                WriteUsActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail"));
                // The field is cleared as soon as the chooser starts, whether or not any mail is
                // actually sent.
                WriteUsActivity.this.queryInput.setText("");
                WriteUsActivity.this.queryInput.clearFocus();
            }
        });
    }
}
