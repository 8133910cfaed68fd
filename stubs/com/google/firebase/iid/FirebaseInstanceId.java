// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served. It
// answers with a fixed local id and token through a completed Task (play-services-tasks).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static final String ID = "local-instance-id";
    private static final String TOKEN = "local-token";

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return ID;
    }

    public String getToken() {
        return TOKEN;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
