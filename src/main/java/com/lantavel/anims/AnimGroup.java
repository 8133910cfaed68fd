/*
 * Runs a named set of animation timelines against shared layers. On the first start it builds one
 * AnimGroup2 per AnimConfig in nodeSpecs whose node name is found in nodes. After startDelay it
 * restarts every untagged timeline through the handler, while a tagged timeline restarts only when
 * onEvent brings a matching tag. Timelines report back through onStarted and onFinished, which
 * keep activeTimelines up to date; once that set empties, the group either schedules another run
 * after repeatDelay or calls the onFinished hook. pause, resume and recycle act on the same lists
 * and on the pending delayed run.
 */
package com.lantavel.anims;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import anim.config.AnimConfig;
import com.android.inputmethod.keyboard.KeyboardSettings;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnimGroup implements AnimLayer.ElementOwner, AnimGroup2.AnimGroupListener {

    private Handler mHandler;
    protected String mName;
    protected KeyAnimator listener;
    long startDelay = 0;
    long repeatDelay = 0;
    int repeatMin = 0;
    int repeatCount = 1;
    public boolean initialized = false;
    private boolean runPending;

    Map<String, List<AnimConfig>> nodeSpecs = new ArrayMap<String, List<AnimConfig>>();
    private Map<String, AnimLayer> nodes;
    final List<AnimGroup2> timelines =  new LinkedList<AnimGroup2>();
    final ArraySet<AnimGroup2> activeTimelines = new ArraySet<AnimGroup2>();

    public AnimGroup(KeyAnimator listener, String name, Handler handler,Map<String, AnimLayer> nodes) {
        this.listener = listener;
        mName = name;
        mHandler = handler;
        this.nodes = nodes;
    }

    public String getName() {
        return mName;
    }

    /**
     * The result is the latest end among the timelines, where each end is that timeline's start
     * delay plus its duration, with the group's startDelay added. Timelines at 100+300 and 0+500
     * with startDelay 50 give 550; with no timelines the result is just startDelay.
     */
    public long getTotalDuration(){
        long duration = 0;

        for (AnimGroup2 timeline : timelines){
            long timelineDuration = timeline.getStartDelay() + timeline.getDuration();
            if(duration < timelineDuration){
                duration = timelineDuration;
            }
        }

        return startDelay + duration;
    }
    public void addTimeline(AnimGroup2 t) {
        timelines.add(t);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            runPending = false;

            for (AnimGroup2 timeline : timelines){
                if(null == timeline.getTag()) // timeline whih has tag is triggered by event only!
                    timeline.restart();
            }
        }
    };

    /**
     * A zero delay runs the restarts at once and leaves runPending unset. Otherwise the run is
     * posted and marked pending, so resume can replay it after pause has removed it.
     */
    private void scheduleRun(long delay) {
        if (delay == 0) {
            mRunnable.run();
        } else {
            mHandler.postDelayed(mRunnable, delay);
            runPending = true;
        }
    }

    @Override
    public void onEvent(int type,String tag) {
        for (AnimGroup2 timeline : timelines){
            if (TextUtils.equals(timeline.getTag(), tag)) {
                timeline.restart();
            }
        }
    }

    @Override
    public void onStarted(AnimGroup2 timeline) {
        activeTimelines.add(timeline);
    }

    @Override
    public void onFinished(AnimGroup2 timeline, boolean finished) {
        activeTimelines.remove(timeline);

        if (isAllDone()) {
            // start resets repeatCount to 1, and it counts finished runs. With repeatMin 3, run
            // one ends with 1<3 and run two with 2<3, so each schedules another run; run three
            // ends with 3<3 false, so onFinished follows three runs. The default 0 ends after one
            // run, and a negative repeatMin repeats without end.
            if (repeatCount < repeatMin || repeatMin < 0) {
                ++repeatCount;
                scheduleRun(repeatDelay);
            } else {
                onFinished();
            }
        }
    }

    protected void onFinished() {

    }

    protected boolean isAllDone() {
        return activeTimelines.isEmpty();
    }

    /**
     * On the first call, a null nodes map returns before initialized is set and before any run is
     * scheduled. Later calls skip the building and call startAnim on each existing timeline before
     * the run is scheduled again.
     */
    public void start(final Context ctx, final DrawingView dv, final KeyAnimator animator, KeyboardSettings settings) {
        if (!initialized) {
            if(null == nodes){ // some group not has nodes!
                return;
            }

            for (Map.Entry<String, List<AnimConfig>> e : nodeSpecs.entrySet()) {
                List<AnimConfig> specs = e.getValue();
                String key = e.getKey();
                final AnimLayer root = nodes.get(key);
                if (null == root) {
                    continue;
                }

                for (final AnimConfig s : specs) {
                    addTimeline(new AnimGroup2(ctx, this, this, root, s, null, dv.getPaint()));
                }
            }
            initialized = true;
        } else {
            for (AnimGroup2 timeline : timelines)
                timeline.startAnim();
        }

        repeatCount = 1;
        scheduleRun(startDelay);
    }


    @Override
    public AnimLayer findElement(AnimGroup2 timeline, String name) {
        return nodes.get(name);
    }

    public void stopAndRecycle() {
        setAllReverse(true);
        recycleTimelines();
    }

    public void setAllReverse(boolean reverse) {
        for (AnimGroup2 timeline : timelines){
            timeline.start2(reverse);
        }
    }

    public void recycleTimelines() {
        for (AnimGroup2 timeline : timelines){
            timeline.hideAll();
        }
    }

    public void recycle() {
        for (AnimGroup2 timeline : timelines){
            timeline.recycle();
        }

        activeTimelines.clear();
        timelines.clear();
        mHandler = null;
        nodes = null;
    }

    /**
     * Only timelines in activeTimelines are paused. Removing the callback leaves runPending true,
     * so resume restarts the timelines at once instead of after the rest of the delay.
     */
    public void pause() {
        for (int i = 0; i < activeTimelines.size(); i++) {
            AnimGroup2 t = activeTimelines.valueAt(i);
            if (null != t) {
                t.pause();
            }
        }

        if(null != mHandler){
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public void resume() {
        for (int i = 0; i < activeTimelines.size(); i++) {
            AnimGroup2 t = activeTimelines.valueAt(i);
            if (null != t) {
                t.resume();
            }
        }

        if(runPending){
            mRunnable.run();
        }
    }

}
