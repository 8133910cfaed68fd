/*
 * Decides from stored preferences whether to offer an app-rating prompt. promptRateIfEligible
 * hands the decision to a RateDialogListener callback. getRatePromptState returns a state code and
 * records a first show. Both methods read the same rating-time and last-show-time preferences.
 */
package app.rate;

import android.content.Context;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import com.app.packageinfo.AppInstallHelper;

import java.util.Random;

public class RateAppHelper {
    private static boolean isOneDayElapsed(long sinceMillis) {
        return hasDaysElapsed(sinceMillis, 1);
    }

    private static boolean isTwoDaysElapsed(long sinceMillis) {
        return hasDaysElapsed(sinceMillis, 2);
    }

    private static boolean hasDaysElapsed(long sinceMillis, int days) {
        // Casts days to long before multiplying, so the millisecond span is computed in long. The
        // test is strict: exactly one span since sinceMillis does not yet count.
        return System.currentTimeMillis() - sinceMillis > ((long) days) * 24 * 60 * 60 * 1000;
    }

    public static void promptRateIfEligible(Context context, RateDialogListener rateDialogListener) {
        // A zero rating time means no rating is stored, and only then can a prompt be offered.
        if (PrefUtils.getLongPref("KEY_RATE_APP_TIME", 0) == 0) {
            long lastShowTime = PrefUtils.getLongPref("KEY_RATE_APP_SHOW_TIME", 0);
            int rewardShowCount = PrefUtils.getIntPref("KEY_REWARD_RATE_DIALOG_SHOW_FREQUENCY", 0);
            // A stored last show time of 0 lies far in the past, so a never-shown prompt passes
            // the two-day check.
            if (isTwoDaysElapsed(lastShowTime) && rewardShowCount < 5) {
                boolean t1 = AppStoreHelper.isAppInstalled(context, "com.plugin.emojitype.phonexemoji");
                boolean t2 = AppStoreHelper.isAppInstalled(context, "");
                // If both apps are installed, no callback is made. Otherwise the prompt type is 0
                // when only the first is found, 1 when only the second is found, and a random 0 or
                // 1 when neither is found.
                if (!t1 || !t2) {
                    if (t1) {
                        rateDialogListener.onRatePrompt(rewardShowCount, 0, false);
                    } else if (t2) {
                        rateDialogListener.onRatePrompt(rewardShowCount, 1, false);
                    } else {
                        rateDialogListener.onRatePrompt(rewardShowCount, new Random().nextInt(2), false);
                    }
                }
            }
        }
    }

    // Returns 0 when no prompt should be shown, otherwise 1 or 2 depending on how often it was shown.
    public static int getRatePromptState(Context context, boolean shouldOverrideConditions) {
        // The override skips the show-and-cancel flag. Without the override, a set flag drops to
        // the else branches, which only map the stored count to 1 or 2.
        if (shouldOverrideConditions || !PrefUtils.getBooleanPref("KEY_RATE_APP_IS_SHOW_AND_CANCEL", (Boolean) false)) {
            if (!AppInstallHelper.INSTANCE.isInstalledOverOneDay()) {
                return 0;
            }
            long lastShowTime = PrefUtils.getLongPref("KEY_RATE_APP_SHOW_TIME", 0);
            // A zero last show time means never shown, which skips the one-day wait.
            if (lastShowTime != 0 && !isOneDayElapsed(lastShowTime)) {
                return 0;
            }
            int showCount = PrefUtils.getIntPref("KEY_RATE_APP_SHOW_FREQUENCY", 0);
            if (showCount < 1) {
                if (PrefUtils.getLongPref("KEY_RATE_APP_TIME", 0) == 0) {
                    // Counts this first show, so a later call that passes the earlier checks
                    // returns 2.
                    PrefUtils.setIntPref("KEY_RATE_APP_SHOW_FREQUENCY", showCount + 1);
                    return 1;
                }
                return 0;
            }
            return 2;
        } else if (PrefUtils.getIntPref("KEY_RATE_APP_SHOW_FREQUENCY", 0) <= 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public interface RateDialogListener {
        void onRatePrompt(int showCount, int promptType, boolean isRewardDialog);
    }
}
