/*
 * Shows a subscription offer in a window sized to its content and drives the purchase through
 * BillingProcessor, with this activity receiving its callbacks. onCreate binds views, shows the
 * spinner, starts billing initialization and picks the button set from a stored purchase token.
 * The billing callbacks fill in the listing text, save the token after a purchase and hide the
 * spinner. onActivityResult must forward to the processor for purchase results to arrive, and
 * onDestroy releases it.
 */
package ru.alroro.calldetector.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.db.DatabaseParams;

public class SubscribeActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /**
     * Product id used for listing and transaction lookups and matched in onProductPurchased.
     */
    public static final String KEY_SUB_VIP = "sub_vip_access";
    private final String TAG = "SubscribeActivity_tag";
    private BillingProcessor bp;
    private DatabaseParams databaseParams;
    @BindView(R.id.subscribe)
    Button subscribe;
    @BindView(R.id.cancel)
    Button cancel;
    @BindView(R.id.restore)
    Button restore;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.desc)
    TextView desc;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.loading)
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // Called after setContentView, so the window spans the width but is only as tall as its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Must precede setLoading(true) and buySubscribe, which touch the bound views.
        ButterKnife.bind(this);
        // Passing this activity as the IBillingHandler routes every billing result to the
        // overridden callbacks below.
        bp = new BillingProcessor(this, null, this);
        setLoading(true);
        // The spinner shown just before stays up until onBillingInitialized or onBillingError
        // hides it.
        bp.initialize();
        databaseParams = new DatabaseParams(this);
        // onProductPurchased stores the token under this key, so a non-empty value means a
        // subscription was bought and the cancel button is shown.
        String token = databaseParams.getKey("K_TOKEN_SUB_VIP");
        if (token != null && !token.isEmpty()) {
            buySubscribe(true);
        } else {
            buySubscribe(false);
        }

    }

    /**
     * Shows either cancel or subscribe; restore stays hidden in both branches.
     */
    private void buySubscribe(boolean buy) {
        if (buy) {
            cancel.setVisibility(View.VISIBLE);
            subscribe.setVisibility(View.GONE);
            restore.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.GONE);
            subscribe.setVisibility(View.VISIBLE);
            restore.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.subscribe)
    void OnClickSub() {
        // The purchase result comes back through onActivityResult, then onProductPurchased or
        // onBillingError, both of which hide the spinner again.
        bp.purchase(this, "android.test.purchased");
        setLoading(true);
    }

    @OnClick(R.id.restore)
    void OnClickRestore() {

    }

    @OnClick(R.id.cancel)
    void OnClickCancel() {
        // This is null when no transaction for the subscription is known, which leads to the error
        // toast.
        TransactionDetails txd = bp.getSubscriptionTransactionDetails(KEY_SUB_VIP);
        if (txd != null) {
            txd.purchaseInfo.purchaseData.autoRenewing = false;
            Toast.makeText(this, "Subscribe cancelled.", Toast.LENGTH_SHORT).show();
            // The stored token is removed only when reloading owned purchases returns true;
            // otherwise it stays and the buttons are unchanged.
            boolean load = bp.loadOwnedPurchasesFromGoogle();
            if (load) {
                databaseParams.deleteKey("K_TOKEN_SUB_VIP");
                Toast.makeText(this, "Subscribe cancelled.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error.", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(this, "Error NPE.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // A purchase under any other product id takes the default branch and only hides the
        // spinner.
        switch (productId) {
            case KEY_SUB_VIP:
                // Saving the token makes the next onCreate show the cancel button.
                databaseParams.setKey(
                        "K_TOKEN_SUB_VIP", details.purchaseInfo.purchaseData.purchaseToken);
                Toast.makeText(this, R.string.subscribed, Toast.LENGTH_SHORT).show();
                buySubscribe(true);

                break;
            default:

                break;
        }
        setLoading(false);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Toast.makeText(this, "onPurchaseHistoryRestored", Toast.LENGTH_SHORT).show();
        setLoading(false);
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Toast.makeText(this, "onBillingError " + errorCode + " "
                        + (error != null ? error.getLocalizedMessage() : null),
                Toast.LENGTH_SHORT).show();
        setLoading(false);
    }

    @Override
    public void onBillingInitialized() {
        // Owned purchases are reloaded before the listing lookup; the result is only logged.
        Log.d(TAG, "onCreate: load = " + bp.loadOwnedPurchasesFromGoogle());
        SkuDetails sd = bp.getSubscriptionListingDetails(KEY_SUB_VIP);
        String j = new Gson().toJson(sd);
        Log.d(TAG, "onPurchases: skuDetails = " + j);

        title.setText(sd.title.replace(" (Num Detector)", ""));
        desc.setText(sd.description);
        // For example, priceText "1.99" and a month string "month" give "1.99/month".
        price.setText(String.format("%s/%s", sd.priceText, getString(R.string.month)));
        setLoading(false);
    }

    private void setLoading(boolean load) {
        if (load) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when it consumed the result; anything else goes to the
        // default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The processor is released only if onCreate got far enough to create it.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

}
