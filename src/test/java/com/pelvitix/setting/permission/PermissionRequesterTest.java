/*
 * Runs PermissionRequester.requestPermission for the camera twice on one activity. In the first
 * run the permission is missing: the result the library's request fragment receives is a refusal
 * with "don't ask again", which brings up the go-to-settings dialog. In the second run the
 * permission has been granted in the shadow application. The StringBuilder collects the callbacks
 * in the order they fire, so the final string checks both the outcome of each run and its order.
 */
package com.pelvitix.setting.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.yanzhenjie.permission.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    @Test
    public void grantedDeniedAndDontAskAgain() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Appended to by both callbacks; the first lambda passed records a denial and the second
        // records a grant.
        final StringBuilder outcome = new StringBuilder();
        String[] camera = {Manifest.permission.CAMERA};

        PermissionRequester.requestPermission(activity, camera, new Pair<Boolean, Integer>(true, null),
                () -> { outcome.append("denied;"); return Unit.INSTANCE; },
                () -> { outcome.append("granted;"); return Unit.INSTANCE; });
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The library adds a headless fragment under FRAGMENT_TAG, and the permission result is
        // delivered to that fragment.
        Fragment request = activity.getSupportFragmentManager().findFragmentByTag(PermissionRequest.FRAGMENT_TAG);
        // the user refused and ticked "don't ask again": no rationale will be shown any more
        request.onRequestPermissionsResult(1, camera, new int[]{-1});
        // The dialog fragment is added in a pending transaction; it has to be executed before the
        // lookup by tag can find it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GoToPermissionSettingDialogFragment"));

        // Once the permission is granted in the shadow application, the second request takes the
        // granted path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequester.requestPermission(activity, camera, new Pair<Boolean, Integer>(true, null),
                () -> { outcome.append("denied;"); return Unit.INSTANCE; },
                () -> { outcome.append("granted;"); return Unit.INSTANCE; });
        // One "denied;" from the first request, then one "granted;" from the second.
        assertEquals("denied;granted;", outcome.toString());
    }
}
