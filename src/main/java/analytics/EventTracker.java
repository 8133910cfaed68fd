/*
 * Forwards analytics events unchanged to MobclickAgent in three forms: an event id alone, an id
 * with one label, or an id with a map of attributes. The class has no instances.
 */
package analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/** Sends the app's analytics events to the analytics SDK. */
public final class EventTracker {
    private EventTracker() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }
}
