package app.rate;

import android.content.Context;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;

import com.app.packageinfo.AppInstallHelper;

import java.util.Random;

public class RateAppHelper {
    private static boolean isOneDayElapsed(long j) {
        return hasDaysElapsed(j, 1);
    }

    private static boolean isTwoDaysElapsed(long j) {
        return hasDaysElapsed(j, 2);
    }

    private static boolean hasDaysElapsed(long j, int i) {
        return System.currentTimeMillis() - j > ((long) i) * 24 * 60 * 60 * 1000;
    }

    public static void promptRateIfEligible(Context context, RateDialogListener rateDialogListener) {
        if (PrefUtils.getLongPref("KEY_RATE_APP_TIME", 0) == 0) {
            long longPref = PrefUtils.getLongPref("KEY_RATE_APP_SHOW_TIME", 0);
            int intPref = PrefUtils.getIntPref("KEY_REWARD_RATE_DIALOG_SHOW_FREQUENCY", 0);
            if (isTwoDaysElapsed(longPref) && intPref < 5) {
                boolean t1 = AppStoreHelper.isAppInstalled(context, "com.plugin.emojitype.phonexemoji");
                boolean t2 = AppStoreHelper.isAppInstalled(context, "");
                if (!t1 || !t2) {
                    if (t1) {
                        rateDialogListener.onRatePrompt(intPref, 0, false);
                    } else if (t2) {
                        rateDialogListener.onRatePrompt(intPref, 1, false);
                    } else {
                        rateDialogListener.onRatePrompt(intPref, new Random().nextInt(2), false);
                    }
                }
            }
        }
    }

    // Returns 0 when no prompt should be shown, otherwise 1 or 2 depending on how often it was shown.
    public static int getRatePromptState(Context context, boolean shouldOverrideConditions) {
        if (shouldOverrideConditions || !PrefUtils.getBooleanPref("KEY_RATE_APP_IS_SHOW_AND_CANCEL", (Boolean) false)) {
            if (!AppInstallHelper.INSTANCE.isInstalledOverOneDay()) {
                return 0;
            }
            long longPref = PrefUtils.getLongPref("KEY_RATE_APP_SHOW_TIME", 0);
            if (longPref != 0 && !isOneDayElapsed(longPref)) {
                return 0;
            }
            int intPref = PrefUtils.getIntPref("KEY_RATE_APP_SHOW_FREQUENCY", 0);
            if (intPref < 1) {
                if (PrefUtils.getLongPref("KEY_RATE_APP_TIME", 0) == 0) {
                    PrefUtils.setIntPref("KEY_RATE_APP_SHOW_FREQUENCY", intPref + 1);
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
