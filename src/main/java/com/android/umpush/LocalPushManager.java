/*
 * Posts one local notification each time showLocalPush is called. A day-based index chooses
 * between two kinds. The data push recommends a plugin package from a remote recommendation list
 * that is not yet installed, and its taps come back to CustomLocalPushReceiver as broadcasts. The
 * feature-guide push opens settings screens directly. Every kind posts under notification id 9, so
 * a new push replaces the previous one. State lives in preferences: a retry counter for the data
 * push, per-feature flags that drop guides from rotation, and the active-day streak kept by
 * updateActiveDays, which the receiver reads to space its alarms.
 */
package com.android.umpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;
import app.log.DebugLog;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.KeyboardSettingsActivity;
import com.pelvitix.setting.diy.edit.activity.CustomBackgroundActivity;
import com.pelvitix.setting.fragments.template.PluginConfig;
import com.pelvitix.setting.fragments.template.RecommendLoader;
import com.pelvitix.setting.nightmode.NightModeActivity;

import analytics.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalPushManager {

    /**
     * In-memory time of the last updateActiveDays call that passed the same-day check; it is
     * static and never saved, so it starts at 0 in each new process and the first call after a
     * start always reaches the preferences.
     */
    static long lastActiveCheckTime;

    // 记录本地推送轮询的次数，防止栈内存被撑爆
    private static final String KEY_LOCAL_PUSH_LOOP_COUNT = "local_push_loop_count";

    // 连续活跃天数
    private static final String KEY_LOCAL_PUSH_ACTIVE_DAY_COUNT = "key_local_push_active_day_count";

    // 最后一次用户活跃时间
    private static final String KEY_LOCAL_PUSH_LAST_ACTIVE_TIME = "key_local_push_last_active_time";

    // 功能引导通知是否已经弹出过一次
    private static final String KEY_LOCAL_PUSH_FLAG_COOL_FONT = "key_local_push_flag_cool_font"; //酷体
    private static final String KEY_LOCAL_PUSH_FLAG_NIGHT_MODE = "key_local_push_flag_night_mode"; //夜间模式
    private static final String KEY_LOCAL_PUSH_FLAG_SHORTCUT_ENTER = "key_local_push_flag_shortcut_enter"; //键盘快捷入口
    private static final String KEY_LOCAL_PUSH_FLAG_PHOTO_KEYBOARD = "key_local_push_flag_photo_keyboard"; //照片键盘
    private static final String KEY_LOCAL_PUSH_FLAG_CUSTOM_THEME = "key_local_push_flag_custom_theme"; //自定义主题
    private static final String KEY_LOCAL_PUSH_FLAG_PRIVATE_DECLARE = "key_local_push_flag_private_declare"; //隐私声明


    /**
     * This choice and the content type chosen inside showDataPush both come from pickDailyIndex,
     * so the same branch is taken on every call within one UTC day.
     */
    public static void showLocalPush(Context context) {
        int messageType = pickDailyIndex(2);
        if (messageType == 0) {
            showDataPush(context);
        } else if (messageType == 1) {
            showFeatureNotification(context);
        }
    }

    /**
     * 按当天日期从{chance}个数字中选择一个数字，同一天内结果相同。
     */
    private static int pickDailyIndex(int chance) {
        // Zero would otherwise make the modulo below throw ArithmeticException.
        if (chance <= 0) {
            throw new IllegalArgumentException("类型数量必须为大于0的正数");
        }
        // Dividing epoch milliseconds by a day's length gives the UTC day number, and the modulo
        // cycles it through 0 to chance-1; e.g. day 19000 with chance 3 gives 19000 % 3 = 1, and
        // the next day gives 2.
        return (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS % chance);
    }

    //数据推送
    private static void showDataPush(Context context) {
        String[] remoteTypes = {"theme", "emojitype", "gif"};
        // dailyIndex also selects the title and content strings in the switch below, so the order
        // of remoteTypes must stay in step with cases 0 to 2.
        int dailyIndex = pickDailyIndex(remoteTypes.length);
        PluginConfig config = RecommendLoader.loadPluginConfig(context, remoteTypes[dailyIndex]);
        // A missing config or an empty list ends the call with no notification and leaves the loop
        // counter unchanged.
        if (config == null) {
            return;
        }
        List<PluginConfig.PluginEntry> list = config.getList();
        if (list == null) {
            return;
        } else if (list.isEmpty()) {
            return;
        }
        // Shuffling makes findPushableIndex return a random qualifying entry instead of always the
        // first one in list order.
        Collections.shuffle(list);
        // The persisted counter bounds the self-calls made after an empty search. Starting from 0,
        // three failed searches raise it to 3, and the fourth call resets it to 0 and returns
        // without a notification.
        int recursiveCount = PrefUtils.getIntPref(KEY_LOCAL_PUSH_LOOP_COUNT, 0);
        if (recursiveCount == remoteTypes.length) {
            PrefUtils.setIntPref(KEY_LOCAL_PUSH_LOOP_COUNT, 0);
            return;
        }
        int index = findPushableIndex(context, list);
        if (index == -1) {
            // The count is stored before recursing so that the nested call reads the incremented
            // value.
            PrefUtils.setIntPref(KEY_LOCAL_PUSH_LOOP_COUNT, ++recursiveCount);
            showDataPush(context);
        } else {
            // Success clears the counter so the next alarm starts with the full number of retries.
            PrefUtils.setIntPref(KEY_LOCAL_PUSH_LOOP_COUNT, 0);
            PluginConfig.PluginEntry entry = list.get(index);
            DebugLog.log("显示了，本地推送的内容---->" + index);
            EventTracker.onEvent(context, "local_push_notification");
            String pkgName = entry.getPn();
            // The package name travels as the pkgName extra to CustomLocalPushReceiver, which
            // launches that app on tap; setPackage keeps the broadcast within this app.
            Intent clickIntent = new Intent("com.android.umpush.action_local_data_push_click").setPackage(context.getPackageName());
            clickIntent.putExtra("pkgName", pkgName);
            // Request codes 0 and 1 keep the click and cancel PendingIntents distinct, and
            // FLAG_UPDATE_CURRENT replaces the pkgName extra of an earlier click PendingIntent
            // with this one.
            PendingIntent piClick = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent cancelIntent = new Intent("com.android.umpush.action_local_data_push_cancel").setPackage(context.getPackageName());
            PendingIntent piCancel = PendingIntent.getBroadcast(context, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Title and content stay null for any dailyIndex outside 0 to 2, and the emptiness
            // check below turns that into no notification.
            String title = null, content = null;
            String name = entry.getName();
            switch (dailyIndex) {
                case 0:
                    title = context.getString(R.string.local_push_title_1, name, "👉");
                    content = context.getString(R.string.local_push_content_1, "😻");
                    break;
                case 1:
                    title = context.getString(R.string.local_push_title_2, "\uD83D\uDC36", name);
                    content = context.getString(R.string.local_push_content_2, name, "🙈");
                    break;
                case 2:
                    title = context.getString(R.string.local_push_title_3, "🌝", name);
                    content = context.getString(R.string.local_push_content_3, name, "☃");
                    break;
            }
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                return;
            }
            Notification notification = LatinIME.createNotificationBuilder(context, title, content, piClick, piCancel).build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Any notification posted under the package name's hash code is cleared before the new
            // one is posted under id 9.
            manager.cancel(pkgName.hashCode());
            manager.notify(9, notification);
        }
    }

    /**
     * Returns the position of the first entry flagged for push whose package name is non-empty and
     * not installed, or -1 when none qualifies, including for an empty list.
     */
    private static int findPushableIndex(Context context, List<PluginConfig.PluginEntry> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            PluginConfig.PluginEntry entry = list.get(i);
            if (entry.isPush()) {
                String pkgName = entry.getPn();
                if (!TextUtils.isEmpty(pkgName) && !AppStoreHelper.isAppInstalled(context, pkgName)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 功能引导通知
     */
    private static boolean getBooleanPref(SharedPreferences pref, String key) {
        // A flag that was never written reads as false, so each feature guide stays eligible until
        // its flag is set.
        return pref.getBoolean(key, false);
    }

    /**
     * Collects the codes whose flags are still false, then always appends 6 and 7, so the list
     * holds two to eight entries and pickDailyIndex never gets zero. Example: with only the
     * night-mode flag set the list is 0,2,3,4,5,6,7, and UTC day 19000 picks position 19000 % 7 =
     * 2, which is feature 3.
     */
    private static int pickFeatureIndex(Context context) {
        List<Integer> features = new ArrayList<>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean coolFont = getBooleanPref(pref, KEY_LOCAL_PUSH_FLAG_COOL_FONT);
        if (!coolFont) {
            features.add(0);
        }
        Boolean nightMode = getBooleanPref(pref, KEY_LOCAL_PUSH_FLAG_NIGHT_MODE);
        if (!nightMode) {
            features.add(1);
        }
        Boolean shortcutEnter = getBooleanPref(pref, KEY_LOCAL_PUSH_FLAG_SHORTCUT_ENTER);
        if (!shortcutEnter) {
            features.add(2);
        }
        Boolean photoKeyboard = getBooleanPref(pref, KEY_LOCAL_PUSH_FLAG_PHOTO_KEYBOARD);
        if (!photoKeyboard) {
            features.add(3);
        }
        Boolean customTheme = getBooleanPref(pref, KEY_LOCAL_PUSH_FLAG_CUSTOM_THEME);
        if (!customTheme) {
            features.add(4);
        }
        Boolean privateDeclare = getBooleanPref(pref, KEY_LOCAL_PUSH_FLAG_PRIVATE_DECLARE);
        if (!privateDeclare) {
            features.add(5);
        }
        features.add(6);
        features.add(7);
        // 按当天日期从{features.size()}个数字中选择一个数字
        int dailyIndex = pickDailyIndex(features.size());
        return features.get(dailyIndex);
    }

    private static void showFeatureNotification(Context context) {
        NotificationCompat.Builder builder = null;
        int index = pickFeatureIndex(context);
        switch (index) {
            case 0: //酷体
                Intent coolFontIntent = new Intent(context, KeyboardSettingsActivity.class);
                coolFontIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Cases 0 and 3 build the same intent, with requestIdx 3 and request code 9, and
                // differ only in their notification text.
                coolFontIntent.putExtra("requestIdx", 3);
                PendingIntent fontPI = PendingIntent.getActivity(context, 9, coolFontIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder = LatinIME.createNotificationBuilder(context, context.getString(R.string.cool_font), context.getString(R.string.rich_resource_of_cool_font_to_make_type_fun,"😋"),
                        fontPI, buildCancelIntent(context));
                break;
            case 1: //夜间模式
                Intent nightMode = new Intent(context, NightModeActivity.class);
                nightMode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fontPI = buildBackStackIntent(context, nightMode);
                builder = LatinIME.createNotificationBuilder(context, context.getString(R.string.night_mode), context.getString(R.string.relax_and_protect_eyes_with_night_mode, "🙈"),
                        fontPI, buildCancelIntent(context));
                break;
            case 2: //键盘快捷入口
                showSimpleNotification(context, context.getString(R.string.shortcut_on_keyboard), context.getString(R.string.shortcut_fast_fetch_all_functions, "😋"));
                break;
            case 3: //个性键盘
                Intent photoKeyboard = new Intent(context, KeyboardSettingsActivity.class);
                photoKeyboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                photoKeyboard.putExtra("requestIdx", 3);
                fontPI = PendingIntent.getActivity(context, 9, photoKeyboard, PendingIntent.FLAG_UPDATE_CURRENT);
                builder = LatinIME.createNotificationBuilder(context, context.getString(R.string.photo_keyboard)
                        , context.getString(R.string.feel_bored_with_default_wallpaper_click_to_change, "😍"),
                        fontPI, buildCancelIntent(context));
                break;
            case 4: //自定义键盘
                Intent customBackground = new Intent(context, CustomBackgroundActivity.class);
                customBackground.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fontPI = buildBackStackIntent(context, customBackground);
                builder = LatinIME.createNotificationBuilder(context, context.getString(R.string.custom_theme)
                        , context.getString(R.string.click_to_custom_theme_have_fun, "😄"),
                        fontPI, buildCancelIntent(context));
                break;
            case 5: //隐私声明
                // Among the shown cases only this guide records its flag when it is shown, which
                // removes code 5 from pickFeatureIndex from then on.
                PrefUtils.setBooleanPref(KEY_LOCAL_PUSH_FLAG_PRIVATE_DECLARE, true);
                showSimpleNotification(context, context.getString(R.string.safe_safe_and_safe), context.getString(R.string.truly_safe_app_and_never_store_any_data_of_users));
                break;
            case 6: //指尖表涕
                showSimpleNotification(context, context.getString(R.string.emoji_talk), context.getString(R.string.hard_to_find_words_to_say_lets_emoji_talk, "😘"));
                break;
            case 7: //贴图
                showSimpleNotification(context, context.getString(R.string.gif_greeting), context.getString(R.string.start_a_conversation_by_sending_a_gif, "😼"));
                break;
        }
        // Cases 2, 5, 6 and 7 have already posted through showSimpleNotification and leave builder
        // null, so nothing is posted twice.
        if (null != builder) {
            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(9, notification);
        }
    }

    /**
     * Starts the settings activity and then the given screen as one task stack, so pressing back
     * from that screen lands in settings; cases 1 and 4 use it.
     */
    private static PendingIntent buildBackStackIntent(Context context, Intent nightMode) {
        return PendingIntent.getActivities(context, 9, new Intent[]{buildSettingsIntent(context), nightMode}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent buildSettingsIntent(Context context){
        Intent intent = new Intent(context, KeyboardSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The broadcast reaches CustomLocalPushReceiver, which only logs it and records an ignore
     * event; FLAG_ONE_SHOT allows this PendingIntent to be sent once.
     */
    private static PendingIntent buildCancelIntent(Context context) {
        Intent cancelIntent = new Intent("com.android.umpush.action_local_data_push_cancel").setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 1, cancelIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Each simple notification opens the plain settings screen on tap and reuses id 9, replacing
     * any earlier local push.
     */
    private static void showSimpleNotification(Context context, String title, String content) {
        Intent intent = new Intent(context, KeyboardSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent piClick = PendingIntent.getActivity(context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = LatinIME.createNotificationBuilder(context, title, content, piClick, buildCancelIntent(context)).build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(9, notification);
    }

    public static void updateActiveDays(Context context) {
        long now = System.currentTimeMillis();
        long currentDay = now / DateUtils.DAY_IN_MILLIS;
        long lastDay = lastActiveCheckTime / DateUtils.DAY_IN_MILLIS;
        // The in-memory check limits the preference work to one call per UTC day in each process.
        if (currentDay == lastDay) {
            return;
        }
        // The time is recorded before the preferences are read, so later calls on the same day
        // return early even when the streak does not change.
        lastActiveCheckTime = now;
        int dayCount = PrefUtils.getIntPref(KEY_LOCAL_PUSH_ACTIVE_DAY_COUNT, 0);
        long lastActiveTime = PrefUtils.getLongPref(KEY_LOCAL_PUSH_LAST_ACTIVE_TIME, 0L);
        lastDay = lastActiveTime / DateUtils.DAY_IN_MILLIS;
        boolean dayCountChanged = false;
        // Example: a last active day of 19000 and a current day of 19001 raise the count, e.g. 2
        // to 3; a current day of 19003 resets it to 1. A fresh install, with stored time 0, also
        // takes the reset path. The same day, or an earlier one, writes nothing, so the stored
        // time keeps the first recorded moment of that day.
        if (currentDay == lastDay + 1) {
            dayCountChanged = true;
            dayCount++;
            DebugLog.log("连续活跃天数+1");
        } else if (currentDay > lastDay + 1) {
            dayCount = 1;
            dayCountChanged = true;
        }
        if (dayCountChanged) {
            PrefUtils.setIntPref(KEY_LOCAL_PUSH_ACTIVE_DAY_COUNT, dayCount);
            PrefUtils.setLongPref(KEY_LOCAL_PUSH_LAST_ACTIVE_TIME, now);
            DebugLog.log("连续活跃天数为---》" + dayCount);
        }
    }
}
