package counter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often something keyed by a name was shown and caps it at a limit. Each check that
 * finds the count under the limit counts one more showing.
 */
public class ShowCounter {
    private static final String PREFS = "show_counter";
    private final String key;
    private final int limit;

    public ShowCounter(String key, int limit) {
        this.key = key;
        this.limit = limit;
    }

    /** True once the limit is reached; otherwise counts this showing and returns false. */
    public boolean hasReachedLimit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(key, 0);
        if (count >= limit) {
            return true;
        }
        prefs.edit().putInt(key, count + 1).apply();
        return false;
    }

    /** True (and counted) while under the limit. */
    public boolean isWithinLimit(Context context) {
        return !hasReachedLimit(context);
    }
}
