/*
 * Polls queued AdViewHolders every 50 ms on a Handler. It marks a holder's slot shown the first
 * time the slot is loaded, finished and not yet shown while the view is on screen, then drops that
 * holder. Polling starts when the first holder joins an empty set and stops when dequeue empties
 * it.
 */
package app.ads2;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;

import ads.slots.AdSlot;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class AdVisibilityPoller {
    private final Handler mHandler;
    private final ArraySet<AdViewHolder> pendingAds = new ArraySet<>();

    private static AdVisibilityPoller instance;

    private AdVisibilityPoller() {
        mHandler = new PollHandler(this);
    }

    /**
     * This is a lazy singleton, and its handler binds to the looper of the thread that makes the
     * first call.
     */
    static AdVisibilityPoller getInstance() {
        if (instance == null) {
            instance = new AdVisibilityPoller();
        }
        return instance;
    }

    void enqueue(AdViewHolder holder) {
        int size = pendingAds.size();
        pendingAds.add(holder);
        // Only the step from empty to non-empty posts a message; while polling runs, the next pass
        // picks up new holders.
        if (size == 0) {
            mHandler.sendEmptyMessage(0);
        }
    }

    void dequeue(AdViewHolder holder) {
        // A final check gives a leaving holder one more chance to be marked shown.
        tryShowAd(holder);
        pendingAds.remove(holder);
        if (pendingAds.size() == 0) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    // returns whether the ad is visible and hence showed.
    private boolean tryShowAd(AdViewHolder holder) {
        android.view.View adView = holder.view;
        AdSlot ad = holder.ad;
        if (ad != null && ad.isLoaded() && ad.isFinished() && !ad.isShown() &&
                adView.isShown()) {
            ad.setShown(true);
            return true;
        }
        return false;
    }


    private static class PollHandler extends Handler {
        private WeakReference<AdVisibilityPoller> ownerRef;

        PollHandler(AdVisibilityPoller owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Every message runs a polling pass, whatever its what value.
            AdVisibilityPoller owner = ownerRef.get();
            Iterator<AdViewHolder> iterator = owner.pendingAds.iterator();
            while (iterator.hasNext()) {
                AdViewHolder holder = iterator.next();
                if (owner.tryShowAd(holder)) {
                    // removing while iterating
                    iterator.remove();
                }
            }
            if (owner.pendingAds.size() > 0) {
                sendEmptyMessageDelayed(0, 50L);
            }
        }
    }
}
