/*
 * Builds a group of keyframe tracks from an AnimConfig and plays them together as one animation,
 * with repeats, delays, pause and restart. The constructor turns each LayerSpec into an AnimLayer:
 * a bitmap or drawable image, optionally clipped, a text layer, or an element the listener already
 * holds. It sizes and places the layer inside its parent, converts its frames into KeyframeData,
 * and finally links follow targets. Playback goes through restart, which schedules dispatchUpdate
 * on KeyAnimator's shared handler. The tracks report back through onStarted and onFinished, and
 * when the running set empties the group either schedules the next pass or reports completion to
 * its AnimGroupListener.
 */
package com.lantavel.anims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.view.Gravity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lantavel.anims.KeyframeAnimations.AnimationCallback;
import com.lantavel.anims.KeyframeAnimations.KeyframeAnimator;
import com.lantavel.anims.KeyframeAnimations.KeyframeData;

import anim.config.AnimConfig;
import anim.config.AnimFrame;
import anim.config.AnimTarget;
import anim.config.LayerSpec;
import app.log.DebugLog;
import app.resources.PrefUtils;

public class AnimGroup2 implements AnimationCallback {
    /**
     * Set when start2 plays forward; while set, the last running track finishing ends the group
     * instead of starting another pass.
     */
    private boolean pendingEnd;
    AnimGroupListener listener;
    /**
     * Number of passes before the group finishes; a negative value makes advanceLoop repeat
     * without end.
     */
    int repeatCount;
    /**
     * Pass counter starting at 1 from restart and handed to every track's play call.
     */
    int currentLoop = 0;
    List<KeyframeAnimator> tracks = new LinkedList<>();
    /**
     * Milliseconds; the constructor multiplies the config's seconds by 1000, so 0.25 becomes 250.
     */
    long repeatDelay;
    long duration;
    private long startDelay = 0;
    private boolean mStarted;
    private String name;
    /**
     * Taken from config.resetAnim; decides whether startAnim plays the tracks forward.
     */
    private boolean autoStart = true;
    /**
     * Taken from config.interrupt; when false, restart is ignored while the group is running.
     */
    private boolean allowRestart = true;
    /**
     * Layers by name, filled in config order, so a spec can only name an earlier spec as its
     * parent.
     */
    private ArrayMap<String, AnimLayer> elementsByName = new ArrayMap<>();
    /**
     * One shared instance, so removeCallbacks can cancel any pending update before a new one is
     * posted.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override public void run() { dispatchUpdate(); }
    };
    private boolean paused;
    private String extra;

    /**
     * True only inside stop, so finish callbacks fired by cancelling tracks do not report
     * completion to the listener.
     */
    private boolean stopping;
    /**
     * Records a loop step that arrived while paused, so that resume can carry it out.
     */
    private boolean loopDeferred;

    /**
     * Only tracks in runningTracks are paused; the paused flag also makes advanceLoop put off the
     * next pass.
     */
    public void pause() {
        paused = true;
        for (KeyframeAnimator runningTrack : runningTracks) {
            runningTrack.pause();
        }
    }

    public void resume() {
        paused = false;
        for (KeyframeAnimator runningTrack : runningTracks) {
            runningTrack.resume();
        }
        // Carries out the loop step that advanceLoop put off while the group was paused.
        if (loopDeferred) {
            loopDeferred = false;
            advanceLoop();
        }
    }

    String tag;

    public String getTag() {
        return tag;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Builds one track per usable LayerSpec in config order; an int name of 0 or more is the
     * format argument for each spec's img, e.g. "coin_%d" with 3 gives "coin_3", while a negative
     * value uses img unchanged.
     */
    public AnimGroup2(Context context,
                      AnimGroupListener listener,
                      AnimLayer.ElementOwner owner,
                      AnimLayer root,
                      AnimConfig config,
                      Map<String, Float> mulFactorMap,
                      Paint paint, int name) {

        this.listener = listener;
        this.name = config.name;
        repeatCount = config.repeatCount;
        this.tag = config.onEvent;
        // Seconds in the config become milliseconds, e.g. 1.5 gives 1500.
        this.duration = (long) (1000 * config.duration);
        this.extra = config.extra;
        this.autoStart = config.resetAnim;
        this.allowRestart = config.interrupt;
        this.startDelay = (long) (1000 * config.startDelay);
        this.repeatDelay = (long) (1000 * config.repeatDelay);
        // With no elements the group keeps an empty track list.
        if (null == config.elements) return;

        for (LayerSpec spec : config.elements) {
            // A named parent must already have been built by an earlier spec; specs without a
            // parent attach to root.
            AnimLayer parentLayer = spec.parent != null ? elementsByName.get(spec.parent) : root;
            float parentWidth = parentLayer.getInnerWidth();
            float parentHeight = parentLayer.getInnerHeight();
            // The area available to this layer, which its margins reduce below.
            float maxWidth = parentWidth;
            float maxHeight = parentHeight;

            KeyframeAnimator keyframeAnimator = new KeyframeAnimator(context,
                    duration, this);
            keyframeAnimator.restoreToStartFrame = spec.restoreToStartFrame;
            keyframeAnimator.allowRepCount = spec.allowRepCount;
            keyframeAnimator.name = spec.name;
            keyframeAnimator.animTag = this.name;
            AnimLayer node;
            String spriteName;
            if (name < 0) {
                spriteName = spec.img;
            } else {
                spriteName = spec.img != null ? String.format(spec.img, name)
                        : null;
            }
            boolean hasImage = !TextUtils.isEmpty(spriteName);
            boolean needClip = spec.clipGravity != null || spec.clipOrientation != null;
            float itemOffsetX = 0;
            float itemOffsetY = 0;
            float itemOffsetR = 0;
            float itemOffsetB = 0;
            float imageWidth = 0;
            float imageHeight = 0;
            if (hasImage) {
                Bitmap bitmap = null;
                Drawable drawable = null;
                // Specs marked isDrawable skip the bitmap cache and decoding and go straight to
                // the Drawable path below.
                if (!spec.isDrawable) {
                    bitmap = KeyAnimator.getBitmapCache().get(spriteName);
                }
                if (bitmap == null) {
                    int id = PrefUtils.getIdentifier2(context, spriteName, "drawable");
                    boolean loadSuccess = false;
                    try {
                        if (!spec.isDrawable) {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                            if (bitmap != null) {
                                // Decoded bitmaps are cached under the sprite name, so later
                                // groups reuse them.
                                KeyAnimator.getBitmapCache().put(spriteName, bitmap);
                            }
                        }
                        loadSuccess = bitmap != null;
                    } catch (Exception e) {
                        loadSuccess = false;
                    }
                    // Reached when decoding failed, threw, or was skipped for isDrawable; a
                    // missing resource (id 0) drops this spec, otherwise the resource is loaded as
                    // a Drawable.
                    if (!loadSuccess) {
                        if (id == 0) {
                            DebugLog.warn("spriteName=" + spriteName);
                            continue;
                        }

                        drawable = ContextCompat.getDrawable(context, id);
                        imageWidth = drawable.getIntrinsicWidth();
                        imageHeight = drawable.getIntrinsicHeight();
                        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no
                        // intrinsic size; that is treated as 0.
                        if (imageWidth < 0) imageWidth = 0;
                        if (imageHeight < 0) imageHeight = 0;
                    }
                }
                if (null != bitmap) {
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                }

                // Margins are resolved against the parent's inner size and the image size, with 0
                // as their fallback.
                if (null != spec.marginLeft) {
                    itemOffsetX = spec.marginLeft.evaluate(context, this,
                            listener, maxWidth,
                            imageWidth, imageHeight, 0);
                }
                if (null != spec.marginRight) {
                    itemOffsetR = spec.marginRight.evaluate(context, this,
                            listener, maxWidth,
                            imageWidth, imageHeight, 0);
                }
                if (null != spec.marginTop) {
                    itemOffsetY = spec.marginTop.evaluate(context, this,
                            listener, maxHeight,
                            imageWidth, imageHeight, 0);
                }
                if (null != spec.marginBottom) {
                    itemOffsetB = spec.marginBottom.evaluate(context, this,
                            listener, maxHeight,
                            imageWidth, imageHeight, 0);
                }

                // For example, a parent inner width of 400 with marginLeft 20 and marginRight 30
                // leaves a maxWidth of 350 for sizing and keyframe positions.
                maxWidth = maxWidth - itemOffsetX - itemOffsetR;
                maxHeight = maxHeight - itemOffsetY - itemOffsetB;
                // 创建图片
                if (needClip) {
                    // Clipping needs a Drawable, so the bitmap is wrapped and then cleared, which
                    // sends createNode down the drawable branch below.
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                        bitmap = null;
                    }
                    int gravity = 0;
                    if (spec.clipGravity != null) {
                        int prev = 0;
                        int next;
                        // gravity names are separated by '|'
                        while ((next = spec.clipGravity.indexOf('|', prev)) != -1) {
                            String gravityName = spec.clipGravity.substring(prev, next);
                            if (GRAVITY_BY_NAME.containsKey(gravityName)) {
                                gravity |= GRAVITY_BY_NAME.get(gravityName);
                            }
                            prev = next + 1;
                        }
                        // The text after the last '|', or the whole string when there is none, is
                        // the final name.
                        String gravityName = spec.clipGravity.substring(prev);
                        if (GRAVITY_BY_NAME.containsKey(gravityName)) {
                            gravity |= GRAVITY_BY_NAME.get(gravityName);
                        }
                    }
                    // Any value other than "horizontal", including null when only clipGravity is
                    // set, clips vertically.
                    int orientation = TextUtils.equals("horizontal", spec
                            .clipOrientation) ? ClipDrawable.HORIZONTAL : ClipDrawable.VERTICAL;

                    drawable = new ClipDrawable(drawable, gravity, orientation);
                }
                if (null != bitmap) {
                    node = spec.createNode(context,
                            this,
                            listener,
                            bitmap, maxWidth,
                            maxHeight);
                    // Bitmap-backed image elements also record their resource name.
                    if (node instanceof ImageElement)
                        ((ImageElement) node).setResourceName(spriteName);
                } else {
                    node = spec.createNode(context,
                            this,
                            listener,
                            drawable,
                            maxWidth,
                            maxHeight);
                }
                node.setSpriteName(spriteName);
                // A name already set by createNode is kept; otherwise the track name is used, then
                // the sprite name.
                if (null == node.name) {
                    if (null != keyframeAnimator.name) {
                        node.name = keyframeAnimator.name;
                    } else node.name = spriteName;
                }
            } else {
                // 文字
                if (spec instanceof LayerSpec.TextLayerSpec) {
                    // A spec without an image is either a text layer or an element the listener
                    // already holds, found by track name; if neither gives a node, the spec is
                    // skipped.
                    node = ((LayerSpec.TextLayerSpec) spec).createTextNode(context,
                            this, listener, paint);
                } else if (null != listener) {
                    node = listener.findElement(this, keyframeAnimator.name);
                } else {
                    node = null;
                }
                if (null == node) continue;
                imageWidth = node.getWidth();
                imageHeight = node.getHeight();
                // For an existing node, its current relX, padRight, relY and padBottom are the
                // fallbacks for the margins.
                if (null != spec.marginLeft) {
                    itemOffsetX = spec.marginLeft.evaluate(context, this,
                            listener, maxWidth,
                            imageWidth, imageHeight, node.relX);
                }
                if (null != spec.marginRight)
                    itemOffsetR = spec.marginRight.evaluate(context, this,
                            listener, maxWidth,
                            imageWidth, imageHeight, node.padRight);
                if (null != spec.marginTop)
                    itemOffsetY = spec.marginTop.evaluate(context, this,
                            listener, maxHeight,
                            imageWidth, imageHeight, node.relY);
                if (null != spec.marginBottom)
                    itemOffsetB = spec.marginBottom.evaluate(context, this,
                            listener, maxHeight,
                            imageWidth, imageHeight, node.padBottom);
                maxWidth = maxWidth - itemOffsetX - itemOffsetR;
                maxHeight = maxHeight - itemOffsetY - itemOffsetB;
            }
            // A later layer with the same name replaces the earlier entry.
            if (null != node.name) {
                elementsByName.put(node.name, node);
            }
            node.relX = itemOffsetX;
            node.padRight = itemOffsetR;
            node.relY = itemOffsetY;
            node.padBottom = itemOffsetB;
            node.setClipToHost(spec.clipParent);
            node.setClipToScreen(spec.clipSelf);

            // Any non-null scaleType gets the cover scaling below, computed from the parent's full
            // inner size rather than the margin-reduced area.
            if (spec.scaleType != null) {
                float parentRatio = parentWidth / parentHeight;
                float imageRatio = imageWidth / imageHeight;
                String scaleType = spec.scaleType;
                float scale = 0;
                switch (scaleType.hashCode()) {
                    case 1161480325:
                        if (scaleType.equals("centerCrop")) {

                        }
                        break;
                }
                // For example, a 400x300 parent (ratio 1.33) and a 200x200 image (ratio 1) take
                // the width branch with scale 2, giving 400x400, which fills the width and
                // overflows the height.
                if (parentRatio > imageRatio) {
                    scale = parentWidth / imageWidth;
                } else {
                    scale = parentHeight / imageHeight;
                }
                node.setSize(scale * imageWidth, scale * imageHeight);

            } else
                node.setSize(spec.size[0].evaluate(context, this, listener,
                        parentWidth, imageWidth, imageHeight,
                        imageWidth), spec.size[1]
                        .evaluate(context, this, listener, parentHeight,
                                imageWidth, imageHeight,
                                imageHeight));
            node.constrainToHost = spec.inParentBounds;// 是否在父布局的范围

            // anchor
            node.setAnchor(spec.anchor[0], spec.anchor[1]);

            keyframeAnimator.target = node;
            keyframeAnimator.spec = spec;
            // flip
            node.setMirror(spec.flip);
            node.setScaleXExpr(spec.scaleExprX);
            node.setScaleYExpr(spec.scaleExprY);
            node.setXExpr(spec.posExprX);
            node.setYExpr(spec.posExprY);

            // Nodes found through the listener may already have a host; only detached nodes are
            // added to the parent at spec.zorder.
            if (node.getHost() == null) {
                parentLayer.addChild(node, spec.zorder);
            }

            String follow = spec.follow;
            List<AnimFrame> keyframes = spec.keyframes;
            // spec.keyframes must be non-null; each frame becomes KeyframeData computed against
            // this layer's image size and available area.
            keyframeAnimator.keyframes = new LinkedList<>();
            for (AnimFrame frame : keyframes) {
                KeyframeData data = buildKeyframe(context, frame, imageWidth,
                        imageHeight, maxWidth, maxHeight, node, mulFactorMap);
                keyframeAnimator.keyframes.add(data);
            }

            keyframeAnimator.startKeyframe = buildKeyframe(context,
                    spec.startFrame,
                    imageWidth, imageHeight, maxWidth, maxHeight, node,
                    mulFactorMap);
            // Without an explicit start frame the first keyframe is used; with no keyframes
            // either, startKeyframe stays null.
            if (null == keyframeAnimator.startKeyframe
                    && keyframeAnimator.keyframes.size() > 0) {
                keyframeAnimator.startKeyframe = keyframeAnimator.keyframes
                        .get(0);
            }

            keyframeAnimator.endKeyframe = buildKeyframe(context, spec.endFrame,
                    imageWidth, imageHeight, maxWidth, maxHeight, node,
                    mulFactorMap);
            // Likewise, the last keyframe stands in for a missing end frame.
            if (null == keyframeAnimator.endKeyframe
                    && keyframeAnimator.keyframes.size() > 0) {
                keyframeAnimator.endKeyframe = keyframeAnimator.keyframes
                        .get(keyframeAnimator.keyframes.size() - 1);
            }

            if (null != spec.events) {
                for (AnimTarget target : spec.events) {
                    // The owner receives this node's events; it is set only for specs that define
                    // events.
                    node.setListener(owner);
                    float x = target.slots[0].evaluate(context, this, listener,
                            maxWidth, imageWidth, imageHeight,
                            node.x);
                    // Mode-0 slots have the margin offset taken off, so x and y are measured from
                    // the margin-shifted origin.
                    if (target.slots[0].getMode() == 0)
                        x -= node.relX;
                    float y = target.slots[1].evaluate(context, this, listener,
                            maxHeight, imageWidth,
                            imageHeight, node.y);
                    if (target.slots[1].getMode() == 0)
                        y -= node.relY;
                    node.addHotspot(target.type, target.name, x, y);
                }
            }

            keyframeAnimator.setImageName(spriteName);
            // Only specs that produced a node reach this point; skipped specs add no track.
            tracks.add(keyframeAnimator);
        }

        // 计算follow
        for (KeyframeAnimator track : tracks) {
            // Follow targets are resolved only after every track exists, so a spec can follow one
            // declared later. The do/while(false) lets tracks without a follow skip straight to
            // clearing the spec.
            do {
                if (track.spec.follow == null)
                    break;
                // followValues chooses what is followed: "pos" and "alpha" each set their own
                // flag, and nothing else changes.
                if (track.spec.followValues != null) {
                    track.target.followAnchorPos = track.spec.followValues
                            .contains("pos");
                    track.target.followAnchorAlpha = track.spec.followValues
                            .contains("alpha");
                }
                // The first other track carrying the follow name becomes the anchor; a track never
                // anchors to itself, and an unmatched name sets no anchor.
                for (KeyframeAnimator other : tracks) {
                    if (other != track
                            && TextUtils.equals(other.name,
                            track.spec.follow)) {
                        // followOffset is in percent, e.g. 50 and 25 become 0.5 and 0.25.
                        track.target.setAnchorLayer(other.target,
                                track.spec.followOffset[0] / 100.0f,
                                track.spec.followOffset[1] / 100.0f);
                        break;
                    }
                }
            } while (false);
            // From here on track.spec is always null, and nothing after construction can
            // read spec data through it.
            track.spec = null; // 不需要在使用了，删除
        }
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Maps the gravity names allowed in clipGravity to android.view.Gravity flags.
     */
    private static final ArrayMap<String, Integer> GRAVITY_BY_NAME = new ArrayMap<>();

    static {
        GRAVITY_BY_NAME.put("top", Gravity.TOP);
        GRAVITY_BY_NAME.put("bottom", Gravity.BOTTOM);
        GRAVITY_BY_NAME.put("left", Gravity.LEFT);
        GRAVITY_BY_NAME.put("right", Gravity.RIGHT);
        GRAVITY_BY_NAME.put("center_vertical", Gravity.CENTER_VERTICAL);
        GRAVITY_BY_NAME.put("fill_vertical", Gravity.FILL_VERTICAL);
        GRAVITY_BY_NAME.put("center_horizontal", Gravity.CENTER_HORIZONTAL);
        GRAVITY_BY_NAME.put("fill_horizontal", Gravity.FILL_HORIZONTAL);
        GRAVITY_BY_NAME.put("center", Gravity.CENTER);
        GRAVITY_BY_NAME.put("fill", Gravity.FILL);
        GRAVITY_BY_NAME.put("clip_vertical", Gravity.CLIP_VERTICAL);
        GRAVITY_BY_NAME.put("clip_horizontal", Gravity.CLIP_HORIZONTAL);
    }

    /**
     * Milliseconds, unlike the seconds in AnimConfig; the next restart uses it.
     */
    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    /**
     * Passes -1, so image names are used without formatting.
     */
    public AnimGroup2(Context context, AnimGroupListener listener,
                      AnimLayer.ElementOwner owner,
                      AnimLayer group, AnimConfig config,
                      Map<String, Float> mulFactorMap, Paint paint) {
        this(context, listener, owner, group, config, mulFactorMap, paint, -1);
    }

    private KeyframeData buildKeyframe(Context context,
                                       AnimFrame frame, float imageWidth,
                                       float imageHeight, float maxWidth,
                                       float maxHeight, AnimLayer target,
                                       Map<String, Float> mulFactorMap) {
        // A missing start or end frame gives null, which the constructor replaces with the first
        // or last keyframe.
        if (frame == null)
            return null;
        // Positions and offsets are evaluated against the margin-reduced area, falling back to the
        // target's current values.
        final float posX = frame.pos[0].evaluate(context, this, listener, maxWidth,
                imageWidth, imageHeight, target.x);
        final float posY = frame.pos[1].evaluate(context, this, listener, maxHeight,
                imageWidth, imageHeight, target.y);
        final float offsetX = frame.offset[0].evaluate(context, this, listener, maxWidth,
                imageWidth, imageHeight,
                target.offsetX);
        final float offsetY = frame.offset[1].evaluate(context, this, listener, maxHeight,
                imageWidth, imageHeight,
                target.offsetY);
        final float sx = frame.scale[0];
        final float sy = frame.scale[1];
        // Size uses -1 as its fallback.
        final float w = frame.size[0].evaluate(context, this, listener, maxWidth,
                imageWidth, imageHeight, -1);
        final float h = frame.size[1].evaluate(context, this, listener, maxHeight,
                imageWidth, imageHeight, -1);
        KeyframeData data = frame.createTarget();
        data.interpolator = frame.interpolator;
        data.visible = frame.visible;
        data.progress = frame.progress;
        data.alpha = frame.alpha;
        data.rotation = frame.rotate;
        data.color = frame.color;
        data.hasColor = frame.hasColor;
        data.image = frame.img;
        data.shadowRadius = frame.shadowRadius;

        if (frame.extraValue != null) {
            data.extraValue1 = frame.extraValue.evaluate(context, this, listener, maxWidth,
                    imageWidth, imageHeight,
                    target.extraValue1);
        }
        // A negative fromTime leaves startTime as createTarget set it; otherwise the percent
        // becomes a fraction, e.g. 40 gives 0.4.
        if (frame.fromTime >= 0)
            data.startTime = frame.fromTime / 100.0f;
        data.scale[0] = sx;
        data.scale[1] = sy;
        data.position[0] = posX;
        data.position[1] = posY;
        data.offset[0] = offsetX;
        data.offset[1] = offsetY;
        data.size[0] = w;
        data.size[1] = h;
        // The same percent-to-fraction step, e.g. a time of 50 gives 0.5.
        data.time = frame.time / 100.0f;
        data.apply(target, frame, maxWidth, maxHeight);

        // 应用组，可以使用倍率计算帧属性值
        if (null != frame.groups && null != mulFactorMap) {
            Set<String> groups = frame.groups.keySet();
            for (String group : groups) {
                Float factor = mulFactorMap.get(group);
                if (null != factor) {
                    Set<String> multiConfig = frame.groups.get(group);
                    if (multiConfig.contains("offsetX")) {
                        data.offset[0] *= factor;
                    }
                    if (multiConfig.contains("offsetY")) {
                        data.offset[1] *= factor;
                    }
                    if (multiConfig.contains("fromtime")) {
                        data.startTime *= factor;
                    }
                    if (multiConfig.contains("time")) {
                        data.time *= factor;
                    }
                    if (multiConfig.contains("rotate")) {
                        data.rotation *= factor;
                    }
                    if (multiConfig.contains("posX")) {
                        data.position[0] *= factor;
                    }
                }
            }
        }
        return data;
    }

    public boolean isPendingEnd() {
        return pendingEnd;
    }

    public void startAnim() {
        start2(false);
    }

    public boolean start2(boolean useStart) {
        // startAnim passes false, so it plays forward only when autoStart is set; restart passes
        // true, so playForward is false there.
        boolean playForward = !useStart && autoStart;
        // Cancels any running pass first; stop clears mStarted before cancelling, so cancelled
        // tracks do not advance a loop.
        stop();
        long playingTime = 0;
        // Only a forward play marks pendingEnd, so onFinished ends the group when its tracks
        // finish instead of looping.
        if (playForward) {
            pendingEnd = true;
            mStarted = true;
        }
        for (KeyframeAnimator track : tracks) {
            long p = track.animateTo(playForward);
            if (playingTime < p)
                playingTime = p;
        }
        // 计算所有animator的总时间
        return true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void restart() {
        // With allowRestart false, a running group ignores restart.
        if (!allowRestart && mStarted)
            return;
        start2(true);
        // Clears any pendingEnd left from an earlier forward play, so finishing tracks go through
        // advanceLoop and the repeat count.
        pendingEnd = false;
        mStarted = true;
        currentLoop = 1;

        Handler handler = KeyAnimator.getHandler();
        // Drops any pending update, so only one schedule is active.
        handler.removeCallbacks(updateRunnable);
        // A startDelay of 0 runs the first update at once on the calling thread.
        scheduleUpdate(startDelay);
        if (listener != null)
            listener.onStarted(this);
    }

    public void stop() {
        if (!mStarted)
            return;
        // Cleared before the tracks are cancelled, so onFinished reaching advanceLoop returns
        // early.
        mStarted = false;
        KeyAnimator.getHandler().removeCallbacks(updateRunnable);
        stopping = true;
        for (KeyframeAnimator keyframeAnimator : tracks) {
            keyframeAnimator.cancelAndGetPlayTime();
        }
        stopping = false;
    }

    public static interface AnimGroupListener {
        public void onStarted(AnimGroup2 group);

        public void onFinished(AnimGroup2 group, boolean abort);

        public AnimLayer findElement(AnimGroup2 keyframeAnimator, String name);
    }

    /**
     * Tracks that have reported a start but not yet a finish; the group acts when this set becomes
     * empty.
     */
    final Set<KeyframeAnimator> runningTracks = new ArraySet<>();

    @Override
    public void onStarted(KeyframeAnimator animator) {
        runningTracks.add(animator);
    }

    @Override
    public void onFinished(KeyframeAnimator animator) {
        runningTracks.remove(animator);
        // The group reacts only when the last running track finishes.
        if (runningTracks.size() == 0) {
            if (!pendingEnd) {
                advanceLoop();
            } else {
                if (!stopping && null != listener)
                    listener.onFinished(this, pendingEnd);
                pendingEnd = false;
                mStarted = false;
            }
        }
    }

    void advanceLoop() {
        if (paused) {
            loopDeferred = true;
            return;
        }
        if (!mStarted)
            return;
        // For example, with repeatCount 3, restart sets currentLoop to 1, the ends of passes 1 and
        // 2 schedule passes 2 and 3, and the end of pass 3 finishes with abort false; a count of 0
        // or 1 gives one pass, and a negative count never finishes here.
        if (currentLoop >= repeatCount && repeatCount >= 0) {
            mStarted = false;
            if (listener != null)
                listener.onFinished(this, false);
        } else {
            currentLoop++;
            // The next pass starts after repeatDelay; a delay of 0 replays at once inside this
            // callback.
            scheduleUpdate(repeatDelay);
        }
    }

    private void scheduleUpdate(long delay) {
        Handler handler = KeyAnimator.getHandler();
        // A zero delay runs dispatchUpdate synchronously instead of posting it to the handler.
        if (delay == 0) {
            updateRunnable.run();
        } else
            handler.postDelayed(updateRunnable, delay);
    }

    /**
     * 刷新动画，不要外部调用这个方法
     */
    public void dispatchUpdate() {
        Handler handler = KeyAnimator.getHandler();
        // 更新动画
        for (KeyframeAnimator track : tracks) {
            // Each track plays with the current pass number.
            track.play(currentLoop);
        }
    }

    public AnimLayer getElement(String name) {
        // elementsByName is null after recycle.
        if (null == elementsByName)
            return null;
        return elementsByName.get(name);
    }

    public long getStartDelay() {
        return startDelay;
    }

    public void recycle() {
        // After recycle, getElement returns null and no callback reaches a listener.
        listener = null;
        if (elementsByName != null) {
            elementsByName.clear();
            elementsByName = null;
        }
        stop();
        // Tracks are recycled and removed, leaving an empty group.
        for (KeyframeAnimator track : tracks) {
            track.recycle();
        }
        tracks.clear();

        Handler handler = KeyAnimator.getHandler();
        if (null != handler) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    public void hideAll() {
        for (KeyframeAnimator track : tracks) {
            track.hide();
        }
    }

    @Override
    public String toString() {
        // A group without a name falls back to Object's default string.
        if (TextUtils.isEmpty(name))
            return super.toString();
        return name;
    }
}
