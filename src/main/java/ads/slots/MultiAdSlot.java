/*
 * Runs several provider slots for one unit key at once and keeps the first success in priority
 * order. load() creates a child for each configured id through the shared factory, keeps those
 * that resolved a unit id, and loads each with this slot as its listener. Every child success or
 * failure calls selectLoaded, which either keeps waiting, selects a finished child or reports
 * failure, and then recycles the children it did not select. Once a child is selected, binding,
 * expiry and cover calls go to it.
 */
package ads.slots;

import android.content.Context;

import java.util.Map;

import app.ads2.AdManager;
import app.ads2.AdProviderFactory;
import app.ads2.AdViewHolder;

public class MultiAdSlot extends AdSlot implements AdSlotListener {

    private int[] adIds;

    private AdSlot selected;
    private AdSlot[] children;
    private static AdProviderFactory factory = new AdProviderFactory();

    public MultiAdSlot(Context context, String adUnitId) {
        super(context, adUnitId);
        // Ids for this key come from AdManager.sizesByAdId, or else from the shared
        // AdManager.adSizes. Their order is the priority order.
        if (AdManager.sizesByAdId != null && AdManager.sizesByAdId.get(adUnitId) != null) {
            adIds = AdManager.sizesByAdId.get(adUnitId);
        } else {
            adIds = AdManager.adSizes;
        }
    }

    @Override
    public boolean isExpired(long currentTime) {
        return selected != null ? selected.isExpired(currentTime) : super.isExpired(currentTime);
    }

    @Override
    public void setShown(boolean shown) {
        super.setShown(shown);
        if (selected != null) {
            // Written straight into the child's field, so the child's own listener is not told of
            // the change.
            selected.shown = this.shown;
        }
    }

    @Override
    public void load(AdSlotListener listener) {
        super.load(listener);
        // super.load already ran recycle(), which recycled the old children and set children to
        // null, so a fresh array is made below.
        selected = null;
        Context context = mContext;
        if (context == null) {
            return;
        }
        if (children == null) {
            children = new AdSlot[adIds.length];
        }
        int position = 0;
        for (int i = 0; i < adIds.length; ++i) {
            int adId = adIds[i];
            AdSlot slot = factory.createAd(context, adId, adUnitId);
            if (slot != null && slot.hasAdUnitId()) {
                // Usable children are packed from index 0. The first null marks the end for
                // recycle and selectLoaded.
                children[position] = slot;
                position += 1;
                slot.setCacheEnabled(cacheEnabled);
                slot.setFillLayout(fillLayout);
                slot.setGravity(gravity);
                slot.setIgnoreClick(ignoreClick);
                // Children load in parallel, each with its own timeout. This slot's own timeout,
                // from super.load, reports failure if selectLoaded has not set loaded in time.
                slot.load(this);
            }
        }

    }

    @Override
    public void recycle() {
        super.recycle();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                AdSlot child = children[i];
                if (child == null) {
                    break;
                }
                child.recycle();
                children[i] = null;
            }
            children = null;
        }
    }

    @Override
    public void setCacheEnabled(boolean cacheEnabled) {
        super.setCacheEnabled(cacheEnabled);
        if (children != null) {
            for (AdSlot child : children) {
                if (child != null) {
                    child.setCacheEnabled(cacheEnabled);
                }
            }
        }
    }

    @Override
    public void setFillLayout(boolean fillLayout) {
        super.setFillLayout(fillLayout);
        if (children != null) {
            for (AdSlot child : children) {
                if (child != null) {
                    child.setFillLayout(fillLayout);
                }
            }
        }
    }

    @Override
    public void onLoadStart(AdSlot slot) {
        if (listener != null) {
            listener.onLoadStart(MultiAdSlot.this);
        }
    }

    @Override
    public void onLoadFailed(AdSlot slot, Object errorCode, String errorMessage) {
        selectLoaded();
    }

    @Override
    public void onLoadSuccess(AdSlot slot) {
        selectLoaded();
    }

    @Override
    public void onReady(AdSlot slot) {
        // A child's click marks this slot requested and may notify the outer listener's onReady.
        onLoaded();
    }

    @Override
    public void onHiddenChanged(AdSlot slot) {
        if (listener != null) {
            // Forwards the child, not this slot.
            listener.onHiddenChanged(slot);
        }
    }

    private void selectLoaded() {
        // Once a child is selected, later callbacks are ignored.
        if (finished) {
            return;
        }

        if (children == null) {
            return;
        }

        AdSlotListener listener = this.listener;

        boolean loaded = true;
        // Scans in priority order and stops at the first child still loading. For example, with A
        // before B, B's success waits until A fails, while A's success is selected at once even if
        // B is still pending.
        for (int i = 0; i < children.length; i++) {
            AdSlot child = children[i];
            if (child == null) {
                break;
            }
            if (!child.isLoaded()) {
                loaded = false;
                break;
            }
            if (child.isFinished()) {
                selected = child;
                finished = true;
                break;
            }
        }

        setLoaded(loaded);

        if (this.isLoaded()) {
            lastLoadTime = System.currentTimeMillis();
            // If every child settled without a success, loaded is true, finished is false, and
            // onLoadFailed is sent with code 0.
            if (finished) {
                if (listener != null) {
                    listener.onLoadSuccess(MultiAdSlot.this);
                }
            } else {
                if (listener != null) {
                    listener.onLoadFailed(MultiAdSlot.this, 0, "");
                }
            }

            for (AdSlot child : children) {
                if (child == null) {
                    continue;
                }
                if (child == selected) {
                    continue;
                }
                // Recycling nulls each unselected child's listener and cancels its timeout, so no
                // further callbacks arrive.
                child.recycle();
            }
        }
    }

    @Override
    public void bindView(AdViewHolder holder) {
        if (selected == null) {
            super.bindView(holder);
            // With no child selected, the default ad is shown after a failed attempt; while
            // loading, the holder stays in its reset state.
            if (isReadyToShow()) {
                showDefaultAd(holder);
            }
        } else {
            selected.setRefreshOnShow(refreshOnShow);
            selected.bindView(holder);
        }
    }

    @Override
    public void bindCover(AdViewHolder holder) {
        if (selected != null) {
            selected.bindCover(holder);
        }
    }

    @Override
    protected String getName() {
        return "admulti";
    }

    @Override
    protected Map<String, String> getUnitIdMap() {
        // A null map leaves this slot without a resolved unit id of its own.
        return null;
    }
}
