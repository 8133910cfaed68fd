/*
 * Receives an AdSlot's load start, failure, success, onReady from onLoaded, and shown-state
 * changes.
 */
package ads.slots;

public interface AdSlotListener {

    void onLoadStart(AdSlot adSlot);

    void onLoadFailed(AdSlot adSlot, Object errorCode, String errorMessage);

    void onLoadSuccess(AdSlot adSlot);

    void onReady(AdSlot adSlot);

    void onHiddenChanged(AdSlot adSlot);
}
