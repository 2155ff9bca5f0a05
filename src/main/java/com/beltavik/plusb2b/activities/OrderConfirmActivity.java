/*
 * Shows the summary of a just-placed order from values passed in the intent extras, then sends a
 * mail when AppUtils.email is set and always sends a notification about the order. The screen ends
 * with RESULT_OK when the home button is pressed and with RESULT_CANCELED on back, so the caller
 * can tell the two apart. Values are shown as received; only adddisc and curruntDate are parsed.
 */
package com.beltavik.plusb2b.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.utils.AppUtils;
import com.b.a.e;
import com.b.e.g;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

public class OrderConfirmActivity extends AppCompatActivity {

    ImageView backButton;
    TextView headerTitle;
    TextView orderValueText;
    TextView discountText;
    TextView totalAmountText;
    TextView deliveryChargeText;
    TextView savedPriceText;
    TextView deliveryDateText;
    TextView orderIdText;
    TextView homeButton;
    TextView addDiscountText;
    LinearLayout discountLayout;

    /**
     * Extras are kept as received strings; a missing key leaves null, which the amount fields show
     * as the text null after the currency sign.
     */
    String saleRate = "";
    String finalRate = "";
    String totalAmount = "";
    String orderNo = "";
    String orderDate = "";
    String additionalDiscount = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            saleRate = bundle.getString("srate");
            finalRate = bundle.getString("finalrateamt");
            totalAmount = bundle.getString("amt");
            orderNo = bundle.getString("OrderNo");
            orderDate = bundle.getString("curruntDate");
            additionalDiscount = bundle.getString("adddisc");
        }

        discountLayout = findViewById(R.id.lladddisc);
        orderIdText = findViewById(R.id.tvOrderId);
        savedPriceText = findViewById(R.id.tvSavedPrice);
        homeButton = findViewById(R.id.btnHome);
        deliveryChargeText = findViewById(R.id.tvOrderDilevryCharge);
        orderValueText = findViewById(R.id.tvOrderValueAmount);
        totalAmountText = findViewById(R.id.tvTotalAmount);
        discountText = findViewById(R.id.tvOrderDiscount);
        deliveryDateText = findViewById(R.id.tvOrderDeliverDate);
        addDiscountText = findViewById(R.id.tvaddDiscount);

        headerTitle = findViewById(R.id.tvHeaderTitle);
        backButton = findViewById(R.id.ivBack);

        headerTitle.setText("Order Confirm");
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // RESULT_OK with an intent naming NavigationActivity marks the home choice; the
                // back path ends as RESULT_CANCELED instead.
                Intent resultIntent = new Intent(OrderConfirmActivity.this, NavigationActivity.class);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        orderValueText.setText("₹ " + finalRate);
        // The saleRate extra fills both the discount line and the saved amount.
        discountText.setText("₹ " + saleRate);
        savedPriceText.setText("You Saved : ₹ " + saleRate);
        orderIdText.setText(orderNo);

        totalAmountText.setText("₹ " + totalAmount);
        addDiscountText.setText("₹ " + additionalDiscount);
        // adddisc must parse as a number: the extra discount row shows only when it is above zero,
        // so 0.00 hides it and 12.5 shows it, while a null or non-numeric value throws here.
        discountLayout.setVisibility(Double.valueOf(additionalDiscount) > 0  ? View.VISIBLE : View.GONE);

        try {
            // curruntDate is parsed with AppUtils.dateFormat and shown in displayDateFormat; on a
            // ParseException the date view keeps its layout text.
            deliveryDateText.setText(AppUtils.displayDateFormat.format(AppUtils.dateFormat.parse(orderDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Shared by the mail and the notification, naming the ordering user through
        // AppUtils.fullName.
        final String subject = "New Order Received From : " + AppUtils.fullName;

        if (AppUtils.email.isEmpty() == false) {

            // HTML body built with line-break and bold tags, carrying the finalRate total.
            String message = "";
            message += "<strong>Dear " + AppUtils.appName + ",</strong><br><br>";
            message += subject + "<br><br>";
            message += "Total Amount :- <strong>" + finalRate + "</strong><br><br>";
            message += "Thank you for using <strong>Shop Suite.</strong><br><br>";
            message += "For any other Details or Support <br>";
            message += "visit https://www.vendor.example<br>Or call our helpline nos 0000-0000000<br><br>";
            message += "<strong>Team Shop Suite</strong>";

            com.b.a.a_2.a_3 mailRequest = com.b.a_2.a("https://b2b.shop.example/japi/sendmail").a("email", AppUtils.email).a("subject", subject).a("msg", message);
            mailRequest.d = "test";
            mailRequest.a = e.MEDIUM;
            // The response callback only logs a JSONException; the screen neither waits for nor
            // reacts to either request.
            mailRequest.a().a(new g() {
                @Override
                public void a(JSONObject response) {
                    try {
                        response.getString("");
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        // Built whether or not AppUtils.email is set, and carries only the total order amount.
        String message = "Total Order Amount :- " + finalRate;

        com.b.a.a_2.a_3 notifyRequest = com.b.a_2.a("https://b2b.shop.example/japi/sendnotify").a("topic", "admin-" + AppUtils.userName).a("title", subject).a("msg", message);
        notifyRequest.d = "test";
        notifyRequest.a = e.MEDIUM;
        notifyRequest.a().a(new g() {
            @Override
            public void a(JSONObject response) {
                try {
                    response.getString("");
                } catch(JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
