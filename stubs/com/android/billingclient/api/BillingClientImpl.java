// Stand-in for Google Play Billing (com.android.billingclient:billing 1.x), which is not served.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class BillingClientImpl extends BillingClient {
    /** Purchases the stand-in reports as owned: empty, so the answer is unpaid. Package-private. */
    static final List<Purchase> owned = new ArrayList<>();
    /** The last purchase flow started, for inspection. */
    static BillingFlowParams lastFlow;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    /**
     * Every flow ends with BILLING_UNAVAILABLE and null purchases here, where Play Billing would
     * show its purchase screen.
     */
    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlow = params;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    /**
     * The stub ignores skuType and returns every owned purchase.
     */
    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }
}
