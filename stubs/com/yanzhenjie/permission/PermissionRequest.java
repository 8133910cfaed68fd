// Stand-in for AndPermission 2.x (com.yanzhenjie:permission), which is not served.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    public static final String FRAGMENT_TAG = "AndPermissionRequest";

    private final Context context;
    private String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;
    private Rationale<List<String>> rationale;

    PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest permission(String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            all.addAll(Arrays.asList(group));
        }
        this.permissions = all.toArray(new String[0]);
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public void start() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            deliver();
            return;
        }
        List<String> explain = new ArrayList<>();
        if (context instanceof Activity) {
            for (String p : missing) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, p)) {
                    explain.add(p);
                }
            }
        }
        RequestExecutor executor = new RequestExecutor() {
            @Override
            public void execute() {
                request();
            }

            @Override
            public void cancel() {
                deliver();
            }
        };
        if (!explain.isEmpty() && rationale != null) {
            rationale.showRationale(context, explain, executor);
        } else {
            executor.execute();
        }
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    private void request() {
        // When the context is not a FragmentActivity, this stub asks the user nothing and reports
        // the missing permissions as denied at once, unlike AndPermission, which requests through
        // its own activity from any context.
        if (!(context instanceof FragmentActivity)) {
            deliver();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, 1);
    }

    void deliver() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }

    /** Receives the framework's permission result and hands it to the request. */
    public static class RequestFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (request != null) {
                request.deliver();
            }
        }
    }
}
