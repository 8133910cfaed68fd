// Stand-in for the Umeng Push SDK (com.umeng.sdk:push), which is not served. The SDK starts the
// app's service with the raw message JSON in the "body" extra and calls onMessage on a worker
// thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    public abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }
}
