/*
 * Builds, shows and reacts to the app's push notifications. showNotification filters a push by
 * type: type 1 passes only when the pushed version code exceeds the installed one, and type 2 only
 * when the named package is not installed. It then picks title and content for the current locale
 * and posts a notification whose tap and dismiss actions return to this receiver as broadcasts.
 * onReceive handles three actions: a scheduled alarm shows the notification, a tap reports the
 * click and launches an app, and a dismissal is reported. notificationIdOf lets the message
 * service compute an id for cancelling a shown notification.
 */
package com.android.umpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import app.resources.AppStoreHelper;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomUmengPushReceiver extends BroadcastReceiver {

    /**
     * Maps a type to a notification id: 1 gives the fixed id 8, and 2 gives the package name's
     * hash. Any other type, or type 2 without a package name, gives 0, which callers treat as no
     * notification. Two type-2 pushes for the same package share an id, so the later one replaces
     * the earlier.
     */
    private static int computeNotificationId(final int cancelType, final PushDataBean pushDataBean) {
        int ret = 0;
        String pn = pushDataBean.getPn();
        switch (cancelType) {
            // 更新自身
            case 1:
                ret = 8;
                break;
            // 卸载，更新，新安装 某一个包
            case 2:
                if (!TextUtils.isEmpty(pn)) {
                    ret = pn.hashCode();
                }
                break;
        }
        return ret;
    }

    /**
     * Uses the bean's cancel type rather than its display type, so a cancel push reaches a shown
     * notification only when its cancel type equals the type that notification was shown with.
     */
    public static int notificationIdOf(PushDataBean pushDataBean) {
        int cancelType = pushDataBean.getCancelType();
        return computeNotificationId(cancelType, pushDataBean);
    }

    /**
     * NameNotFoundException can only come from the own-package lookup in the type-1 branch.
     */
    public static void showNotification(final Context context, final String message, final PushDataBean pushDataBean) throws
            PackageManager.NameNotFoundException {
        // 过滤推送
        boolean showNotification = false;
        int pushType = pushDataBean.getType();
        String packageName = pushDataBean.getPn();
        int targetAppVersionCode = pushDataBean.getVersionCode();
        // Any type other than 1 or 2 leaves the flag false, and nothing is posted.
        switch (pushType) {
            case 1:
                // 更新自身
                int appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (targetAppVersionCode > appVersionCode) {
                    showNotification = true;
                }
                break;
            case 2:
                // 更新，安装，卸载 某个包
                if (!TextUtils.isEmpty(packageName) && !AppStoreHelper.isAppInstalled(context, packageName)) {
                    showNotification = true;
                }
                break;
        }
        if (!showNotification) {
            // 不需要展示通知
            new StringBuilder("友盟，不需要显示通知--》").append(pushDataBean.toString());
            return;
        }
        String title = localizedText(pushDataBean.getTitle());
        String content = localizedText(pushDataBean.getContent());
        // A missing localized title or content, or an empty body, drops the notification without
        // notice.
        if (!TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(message)) {
            Intent notificationClickIntent = new Intent("com.android.umpush.notification_clicked").setPackage(context.getPackageName());
            notificationClickIntent.putExtra("body", message);
            notificationClickIntent.putExtra("push_data_bean", pushDataBean);
            // The request code comes from the message, so each push gets its own PendingIntent.
            // Extras are not part of that match, so they are refreshed on reuse.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, message.hashCode(), notificationClickIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // Shares the content intent's request code, but its different action keeps the two
            // PendingIntents distinct.
            Intent notificationCancelIntent = new Intent("com.android.umpush.notification_cancelled").setPackage(context.getPackageName());
            notificationCancelIntent.putExtra("body", message);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, message.hashCode(), notificationCancelIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // Builder creation and styling are left to LatinIME; only the defaults flag is added
            // here.
            NotificationCompat.Builder builder = LatinIME.createNotificationBuilder(context, title, content, contentIntent,
                    deleteIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Computed from the display type, the same way notificationIdOf uses the cancel type;
            // a zero id means the notification is never posted.
            int notificationId = computeNotificationId(pushDataBean.getType(), pushDataBean);
            if (notificationId != 0) {
                notificationManager.notify(notificationId, builder.setDefaults(Notification.DEFAULT_ALL).build());
            }
        }
    }

    /**
     * Chooses text for the device locale by trying the lowercased full locale, then the language,
     * then English. With locale zh_CN the keys tried are "zh_cn", "zh", then "en"; if none is
     * present, or the map is null or empty, the result is null.
     */
    private static String localizedText(Map<String, String> inputMap) {
        if (inputMap == null || inputMap.isEmpty()) {
            return null;
        }
        Locale locale = Locale.getDefault();
        String localeStr = locale.toString().toLowerCase();
        String languageStr = locale.getLanguage();
        new StringBuilder("友盟，当前locale----->").append(localeStr).append(" ").append(languageStr);
        if (inputMap.containsKey(localeStr)) {
            return inputMap.get(localeStr);
        } else if (inputMap.containsKey(languageStr)) {
            return inputMap.get(languageStr);
        } else if (inputMap.containsKey("en")) {
            return inputMap.get("en");
        }
        return null;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            String message = null;
            try {
                message = intent.getStringExtra("body");
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
            // Every action requires the body extra, including dismissal; intents without it are
            // ignored.
            if (message == null) {
                return;
            }
            // Dismiss intents never carry a bean, so this can be null; the alarm and click
            // branches check for that.
            PushDataBean pushDataBean = (PushDataBean) intent.getSerializableExtra("push_data_bean");
            switch (intent.getAction()) {
                case "com.android.umpush.alarm_notification": {
                    if (!TextUtils.isEmpty(message) && pushDataBean != null) {
                        new StringBuilder("友盟，收到自定义定时推送----->").append(System.currentTimeMillis());
                        showNotification(context, message, pushDataBean);
                    }
                    break;
                }
                case "com.android.umpush.notification_clicked": {
                    if (!TextUtils.isEmpty(message) && pushDataBean != null) {
                        new StringBuilder("友盟，处理点击事件---->").append(message).append(" ")
                                .append(pushDataBean.toString());
                        // Click tracking needs the message rebuilt from the raw body JSON, which
                        // is why every intent carries the body.
                        UMessage uMessage = new UMessage(new JSONObject(message));
                        UTrack.getInstance(context).trackMsgClick(uMessage);
                        int pushType = pushDataBean.getType();
                        String packageName = pushDataBean.getPn();
                        Intent leanchIntent = null;
                        // Type 1 asks AppStoreHelper for a launch intent with no package, type 2
                        // for the pushed package; other types or a null result launch nothing.
                        switch (pushType) {
                            case 1:
                                // 启动自身
                                leanchIntent = AppStoreHelper.getLaunchIntent(context, null);
                                break;
                            case 2:
                                // 启动对应包
                                leanchIntent = AppStoreHelper.getLaunchIntent(context, packageName);
                                break;
                        }
                        if (leanchIntent != null) {
                            context.startActivity(leanchIntent);
                        }
                    }
                    break;
                }
                case "com.android.umpush.notification_cancelled": {
                    UMessage uMessage = new UMessage(new JSONObject(message));
                    UTrack.getInstance(context).trackMsgDismissed(uMessage);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new StringBuilder("友盟，------------------------------------------------").append(e.getMessage())
                    .append("------------------------------------------------");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            new StringBuilder("友盟，------------------------------------------------").append(e.getMessage())
                    .append("------------------------------------------------");
        }
    }
}
