package com.android.billingclient.api;

import org.json.JSONException;

/** Test code only: makes the billing stand-in report an owned in-app product. */
public final class PaidForTests {
    private PaidForTests() { }

    public static void own(String sku) throws JSONException {
        BillingClientImpl.owned.add(new Purchase("{\"productId\":\"" + sku + "\"}", ""));
    }

    public static void reset() {
        BillingClientImpl.owned.clear();
        BillingClientImpl.lastFlow = null;
    }

    public static String lastFlowSku() {
        return BillingClientImpl.lastFlow == null ? null : BillingClientImpl.lastFlow.getSku();
    }
}
