/*
 * Presents the premium features text and the yearly subscription purchase. On creation it
 * registers itself with App, asks the billing client for the subscription SKU details, which
 * SkuDetailsLogger only logs, and switches to the active look when App reports an active
 * subscription. Purchasing launches the billing flow only after the subscription, internet and
 * session checks pass.
 */
package com.belrelix.phrasemates.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.Premium.Products;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class PremiumFeaturesActivity extends AppCompatActivity {

    private Button subscriptionButton;
    private TextView subscriptionTextView;
    /**
     * Resolves to the runtime simple class name and is shared with the SKU listeners through
     * getTag.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_features);

        TextView premiumFeaturesTextView = (TextView) findViewById(R.id.premium_features_text);
        // Lets the long features text scroll inside its TextView.
        premiumFeaturesTextView.setMovementMethod(new ScrollingMovementMethod());

        App app = (App)getApplicationContext();
        app.setCurrentActivity(this);

        subscriptionButton = (Button)findViewById(R.id.purchase_yearly_subscription);
        subscriptionTextView = (TextView)findViewById(R.id.subscription_active);

        getSupportActionBar().setLogo(R.drawable.action_bar_logo);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);

        // Asynchronous query whose listener only writes log lines and leaves the UI unchanged.
        App.getBillingClient().querySkuDetailsAsync(BillingClient.SkuType.SUBS,
                Arrays.asList(Products.SKU_YEARLY_SUBSCRIPTION), new SkuDetailsLogger(this));

        // Checked right after the query starts, from App's own state rather than from the query
        // result.
        if (App.isSubscriptionActive()) {
            toggleSubscriptionActive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App app = (App)getApplicationContext();
        // Repeats the registration from onCreate on every resume, including when returning from
        // the billing flow's screen.
        app.setCurrentActivity(this);
    }

    // Gives the SKU listeners in this package the log tag.
    String getTag() {
        return TAG;
    }

    public void purchaseYearlySubscription(View v) {
        Log.i(TAG, "Purchase yearly subscription");
        // The checks short-circuit in order: an existing subscription stops everything silently,
        // then the internet check runs, then the session check, which receives this activity.
        if (!App.isSubscriptionActive() && Utilities.validateInternetConnectionActive() && Utilities.validateSessionActive(this)) {
            BillingFlowParams.Builder builder = new BillingFlowParams.Builder()
                    .setSku("com.belrelix.phrasemates.subscription.one_year.2_99").setType(BillingClient.SkuType.SUBS);

            BillingClient billingClient = App.getBillingClient();
            // The returned code only reports whether the flow launched; here it is just logged.
            int responseCode = billingClient.launchBillingFlow(this, builder.build() );

            Log.i(TAG, "Billing flow complete with response code " + responseCode);
        }
    }

    /**
     * Switches the screen to its subscribed look: the button text changes and App's end date
     * appears in the default locale's FULL date style; nothing here switches back.
     */
    public void toggleSubscriptionActive() {
        subscriptionButton.setText(getString(R.string.premium_features_yearly_subscription_active));

        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        String subscriptionEndDate = df.format(App.getSubscriptionEndDate());

        subscriptionTextView.setVisibility(View.VISIBLE);
        subscriptionTextView.setText(getString(R.string.premium_features_yearly_subscription_active_until, subscriptionEndDate));
    }

}
