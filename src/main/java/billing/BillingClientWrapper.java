/*
 * Connects to the billing service as soon as it is built. A successful setup first reports the
 * owned in-app purchases and then signals that setup is finished. Updates from the purchase flow
 * arrive in onPurchasesUpdated. Any failure except a user cancel goes to the optional error
 * listener as a message with the response code, and destroy ends the connection.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Wraps the Play Billing client: connects at once, reports the owned in-app purchases after setup
 * and every purchase update, and reports purchase errors to the error listener.
 */
public class BillingClientWrapper implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onBillingSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public interface BillingErrorListener {
        void onPurchaseError(String message);
    }

    private final Context context;
    private final BillingListener listener;
    /**
     * This may be null. It is read each time a result arrives, so a listener set after
     * construction still gets later errors.
     */
    private BillingErrorListener errorListener;
    private BillingClient billingClient;

    public BillingClientWrapper(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
        // setListener(this) sends the purchase flow's results to onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Purchases are reported before onBillingSetupFinished, so the listener
                    // already has the owned list when it is told that setup is done.
                    queryPurchases();
                    listener.onBillingSetupFinished();
                } else if (errorListener != null) {
                    errorListener.onPurchaseError("billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void setErrorListener(BillingErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private void queryPurchases() {
        // Only in-app items are asked for, so subscriptions are never reported here. A failed
        // query, or a null list, sends nothing.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK && result.getPurchasesList() != null) {
            listener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void startPurchase(String sku, String type) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
        // The cast needs the context given to the constructor to be an Activity.
        int code = billingClient.launchBillingFlow((Activity) context, params);
        if (code != BillingClient.BillingResponse.OK && errorListener != null) {
            errorListener.onPurchaseError("purchase failed: " + code);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // For an item that is already owned, the wrapper queries again so the listener still
            // receives the owned list that includes it.
            queryPurchases();
        } else if (responseCode != BillingClient.BillingResponse.USER_CANCELED && errorListener != null) {
            errorListener.onPurchaseError("purchase failed: " + responseCode);
        }
    }

    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Clearing the field makes a second destroy do nothing.
            billingClient = null;
        }
    }
}
