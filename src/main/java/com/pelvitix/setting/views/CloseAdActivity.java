/*
 * Starts the in-app purchase of "remove_ads" as soon as the billing wrapper reports that setup has
 * finished. The screen finishes on a tap on parent_fl, on any purchase error after toasting its
 * message, or on any pause. The wrapper is created in onCreate and is destroyed and cleared in
 * onDestroy.
 */
package com.pelvitix.setting.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;

import billing.BillingClientWrapper;

import app.log.DebugLog;

import java.util.List;

public class CloseAdActivity extends BaseActivity {
    private BillingClientWrapper billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_ad);
        findViewById(R.id.parent_fl).setOnClickListener(view -> finish());
        billingClient = new BillingClientWrapper(this, new BillingClientWrapper.BillingListener() {
            @Override
            public void onBillingSetupFinished() {
                DebugLog.verbose("onBillingClientSetupFinished");
                // Guards against the setup callback arriving after onDestroy has set the field to
                // null.
                if (billingClient != null) {
                    billingClient.startPurchase("remove_ads", "inapp");
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> list) {
                DebugLog.verbose("onPurchasesUpdated");
            }
        });
        billingClient.setErrorListener(new BillingClientWrapper.BillingErrorListener() {
            @Override
            public void onPurchaseError(String s) {
                Toast.makeText(CloseAdActivity.this,s,Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        DebugLog.verbose("onPause");
        super.onPause();
        // Because it finishes on every pause, the screen is not kept once it is covered or sent to
        // the background.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.verbose("onDestroy");
        // Exceptions from destroy are only printed, so teardown cannot crash. If destroy throws,
        // the field stays set.
        try {
            if (null != billingClient) {
                billingClient.destroy();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
