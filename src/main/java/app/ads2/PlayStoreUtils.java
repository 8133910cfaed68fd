/*
 * Builds a Play Store details intent for a package, tagged with a referrer derived from this app's
 * package name, and can refuse to build it when no network is connected.
 */
package app.ads2;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class PlayStoreUtils {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Lollipop on, any non-VPN network in the CONNECTED state counts; older releases
        // accept any connected NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connManager.getAllNetworks();
            for(Network network: networks){ //多个网络连接
                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                if(networkInfo != null &&  networkInfo.getType() != ConnectivityManager.TYPE_VPN && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (connManager == null) {
                return false;
            }
            NetworkInfo[] networkInfos = connManager.getAllNetworkInfo();
            if (networkInfos == null) {
                return false;
            }
            for (NetworkInfo network : networkInfos) {
                if (network.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Intent marketIntent(Context context, String url) {
        return buildMarketIntent(context, url, true);
    }

    public static Intent buildMarketIntent(Context context, String url, boolean checkNetwork) {
        // Returns null when a network check is requested and no network is connected.
        if (checkNetwork && !isNetworkConnected(context)) {
            return null;
        }
        String pkg = context.getPackageName();
        // The referrer tag drops the first four characters of the package name when it is longer
        // than four, turns dots into underscores and adds the prefix ad_, so com.example.app gives
        // ad_example_app.
        String ps = pkg.length() > 4 ? pkg.substring(4, pkg.length()) : pkg;
        ps = "ad_" + ps.replace('.', '_');
        if (url == null) {
            url = context.getPackageName();
        } else {
            url = url + "&referrer=utm_source%3D" + ps;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // 判断是否有com.android.vending
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        // If no resolver belongs to the Play Store package, the intent stays implicit and the
        // system picks the handler.
        for (ResolveInfo ri : resolveInfos) {
            final String packageName = ri.activityInfo.applicationInfo.packageName;
            if (TextUtils.equals(packageName, "com.android.vending")) {
                intent.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
                break;
            }
        }
        return intent;
    }
}
