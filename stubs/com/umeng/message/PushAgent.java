// Stand-in for the Umeng Push SDK (com.umeng.sdk:push), which is not served. deliver() plays the
// part of the Umeng server: it starts the registered service with the message in "body".
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private Class<? extends UmengMessageService> serviceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /** Stand-in only: delivers a message JSON to the registered service. */
    public Intent deliver(String messageJson) {
        if (serviceClass == null) {
            return null;
        }
        Intent intent = new Intent(context, serviceClass).putExtra("body", messageJson);
        context.startService(intent);
        return intent;
    }
}
