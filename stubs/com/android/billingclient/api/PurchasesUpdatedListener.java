// Stand-in for Google Play Billing (com.android.billingclient:billing 1.x), which is not served.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
