/*
 * Answers questions about installed packages and builds intents for them: plugin contexts and
 * resources, store pages, install links with a referrer, and launcher intents. startActivitySafely
 * is the common way to start these intents, and the several start and launch methods all go
 * through it. If a store intent finds no store app, it retries the store's web page. The class
 * also checks the network, reads a stream into a string, and sends blocking JSON POSTs through one
 * OkHttpClient that all calls share.
 */
package app.resources;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Installed-package and store helpers: plugin package contexts, store/launch intents, safe
 * activity starts, stream reading and JSON POSTs.
 */
public final class AppStoreHelper {

    /**
     * The app-store scheme URI prefix. getMarketIntent, getInstallIntent and isAppStoreAvailable
     * append a package name to it, and startActivitySafely checks for this scheme to choose the
     * web fallback.
     */
    private static final String STORE_DETAILS = "market://details?id=";
    /**
     * The web prefix used when no app handles a market: URI; the package id from the failed intent
     * is appended to it.
     */
    private static final String STORE_WEB = "https://play.google.com/store/apps/details?id=";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on the first send and reused by every later call.
     */
    private static OkHttpClient client;

    private AppStoreHelper() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        // Null or empty input answers false without asking the package manager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 only ask whether the package exists; a missing package throws and gives
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    /** A context over the resources of an installed plugin package, or null. */
    public static Context getPackageContext(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        // For this app's own package, the given context is returned as is instead of a new package
        // context.
        if (packageName.equals(context.getPackageName())) {
            return context;
        }
        try {
            // CONTEXT_IGNORE_SECURITY lets the context load another package's resources. A missing
            // package, or a SecurityException, gives null.
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            return null;
        }
    }

    public static Context getPluginContext(Context context, String packageName) {
        return getPackageContext(context, packageName);
    }

    public static Resources getPackageResources(Context context, String packageName) {
        Context packageContext = getPackageContext(context, packageName);
        return packageContext == null ? null : packageContext.getResources();
    }

    /** The store page of a package; a null package means this app. */
    public static Intent getMarketIntent(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // An empty name falls back to this app's package, so the intent opens this app's own
            // store page.
            packageName = context.getPackageName();
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAILS + packageName));
    }

    public static Intent getStoreIntent(Context context, String packageName) {
        return getMarketIntent(context, packageName);
    }

    /** Store intent for a push or notification payload: a URL, or a package name. */
    public static Intent buildIntent(Context context, String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        if (info.startsWith("market:") || info.startsWith("http:") || info.startsWith("https:")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(info));
        }
        return getMarketIntent(context, info);
    }

    /** Store intent for installing a package, with the referrer naming where the user came from. */
    public static Intent getInstallIntent(Context context, String packageName, String referrer) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String uri = STORE_DETAILS + packageName;
        if (!TextUtils.isEmpty(referrer)) {
            uri += "&referrer=" + Uri.encode("utm_source=" + context.getPackageName() + "&utm_content=" + referrer);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** The launcher intent of an installed package (this app for null), or null. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        // This is null when the package is missing or has no launcher activity. The caller must
        // handle null, because no flag is added then.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static boolean isAppStoreAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAILS + context.getPackageName()));
        // Checks whether any activity can handle a store URI. If none can, store intents will only
        // work through the web fallback in startActivitySafely.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Starts the intent; a store intent with no store app falls back to the store web page. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // A start from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws. The flag is added to the caller's intent.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Uri data = intent.getData();
            if (data != null && "market".equals(data.getScheme())) {
                Intent web = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(STORE_WEB + data.getQueryParameter("id")));
                web.setFlags(intent.getFlags());
                try {
                    context.startActivity(web);
                    return true;
                } catch (ActivityNotFoundException ignored) {
                }
            }
            // This is reached when a non-store intent has no handler, or when the web fallback
            // also fails.
            return false;
        }
    }

    public static boolean startIntent(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean launch(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean launchIntent(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having an active network is not enough; it also has to report that it is connected.
        return info != null && info.isConnected();
    }

    /** Reads the whole stream as UTF-8 and closes it; null on a read error. */
    public static String readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the stream in 4 KB chunks until read returns -1. A read error, or an
            // unsupported charset during decoding, gives null.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // The finally block closes the stream on success and on failure, so the caller gives
            // up ownership of it.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** POSTs a JSON body; the response body on HTTP success, else null. Call off the UI thread. */
    public static String send(String url, String json) {
        if (url == null) {
            return null;
        }
        // The lock makes sure only one client is built when two threads send at the same time.
        synchronized (AppStoreHelper.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
        }
        // A null json is sent as an empty body with the JSON media type.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json == null ? "" : json)).build();
        // try-with-resources closes the response on every path, including the early null return.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // string() reads the whole body into memory.
            return response.body().string();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
