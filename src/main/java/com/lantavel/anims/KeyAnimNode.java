/*
 * Animates one keyboard key with up to three timelines, press, release and show, and shows or
 * hides its label and icon child layers as those timelines end. configure copies the key's place
 * and size and builds the children: an inline key gets an icon layer whose press timeline waits
 * for placeIcon, and any other key gets a label layer and a press timeline right away. onPressed
 * and onReleased drive the timelines, and their onStarted and onFinished callbacks come back here.
 * Visibility changes are reported through notifyHost, and findElement resolves the element names
 * that timelines ask for.
 */
package com.lantavel.anims;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import app.log.DebugLog;
import anim.config.AnimConfig;
import anim.config.AnimConfigHolder;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardStates;

import java.util.Map;

public class KeyAnimNode extends AnimLayer implements AnimGroup2.AnimGroupListener {
    LabelAnimNode labelNode = null;
    AnimLayer iconNode = null;
    KeyAnimator.KeyVisibilityListener animHost;

    private Context mContext;
    KeyboardStates keyboardKey;
    AnimConfigHolder.ConfigEntry keySpec;

    private AnimConfig releaseSpec;
    private AnimConfig iconSpec;
    private AnimGroup2 pressTimeline = null;
    private AnimGroup2 showTimeline;
    private AnimGroup2 releaseTimeline;
    /**
     * Set when the press timeline reports that it started, and cleared when it ends without
     * finishing.
     */
    boolean pressAnimating = false;
    boolean pressed = false;
    private int code;
    private boolean labelVisibleOnly = true;
    private boolean inline = false;

    public KeyAnimNode(KeyAnimator.KeyVisibilityListener animHost, AnimConfigHolder.ConfigEntry e) {
        this.animHost = animHost;
        keySpec = e;
    }

    public int getCode() {
        return code;
    }

    public boolean isInline() {
        return inline;
    }

    public AnimConfig getReleaseSpec() {
        return releaseSpec;
    }

    public boolean isLabelVisible() {
        if (labelNode == null) {
            return false;
        }
        return labelNode.isVisible();
    }

    public boolean isIconVisible() {
        if (iconNode == null) {
            return false;
        }
        return iconNode.isVisible();
    }

    public void setPressed(boolean flag) {
        pressed = flag;
    }

    /**
     * Without a keySpec the release animation is always allowed.
     */
    private boolean canRelease() {
        if (null != keySpec)
            return keySpec.getEnabled();
        else
            return true;
    }

    /**
     * A running show timeline is discarded first so the press starts from a settled key. The
     * release timeline is stopped and started reversed before the press timeline restarts.
     */
    public void onPressed() {
        pressed = true;

        if (isShowing()) {
            showTimeline.recycle();
            showTimeline = null;
        }

        if (null != releaseTimeline && canRelease()) {
            releaseTimeline.stop();
            releaseTimeline.start2(true);
        }

        if (null != pressTimeline) {
            pressTimeline.restart();
        } else {
            Log.d("KeyNode", "not start");
        }
    }

    /**
     * While the show timeline runs, only pressed is cleared. If the key was pressed and the press
     * timeline is neither animating nor started, the timeline is reset with stop and startAnim.
     * The release timeline restarts here only when the press timeline is not running; otherwise
     * the press timeline's end in onFinished restarts it.
     */
    public void onReleased() {
        boolean oldPressed = pressed;
        pressed = false;

        if (isShowing()) {
            return;
        }

        if (null != pressTimeline) {
            DebugLog.warn("mPressAniming=" + pressAnimating + ", mPressTimeLine.isStarted()=" + pressTimeline.isStarted());
            if (!pressAnimating && !pressTimeline.isStarted() && oldPressed) {
                pressTimeline.stop();
                pressTimeline.startAnim();
                DebugLog.warn("mPressTimeLine.reset2StartFrame()");
            }
        }

        if ((pressTimeline == null || !pressTimeline.isStarted()) && null != releaseTimeline && canRelease()) {
            releaseTimeline.restart();
        }
    }

    public void bindKey(KeyboardStates key) {
        keyboardKey = key;
        key.animNode = this;
        if (null != labelNode) {
            labelNode.bindKey(key);
        }

        code = keyboardKey.getCode();
    }

    /**
     * Position and size come from the key, with a top-left anchor. An inline key gets an icon
     * layer only when icon is non-null: a drawable-backed one wraps key.getIcon(255) and starts
     * hidden, and otherwise it is a plain AnimLayer. The inline key's press timeline is built
     * later, in placeIcon.
     */
    public void configure(final Context ctx, KeyboardStates key, final AnimConfig release, final AnimConfig icon, boolean inline, Keyboard params, boolean isDrawableBacked) {

        this.inline = inline;
        keyboardKey = key;
        code = keyboardKey.getCode();

        setPosX(key.getX());
        setPosY(key.getY());

        setWidth(key.getWidth());
        setHeight(key.getHeight());

        setAnchor(0.0f, 0.0f);

        releaseSpec = release;

        if (inline) {
            mContext = ctx;
            iconSpec = icon;

            if (null != iconSpec) {
                if (isDrawableBacked) {
                    Drawable d = key.getIcon(255);
                    if (null != d) {
                        iconNode = new DrawableAnimNode(null, d);
                        iconNode.setDrawEnabled(false);
                        iconNode.name = Integer.toString(key.getCode());
                    }
                } else {
                    iconNode = new AnimLayer();
                }
            }

            if (null != iconNode) {
                iconNode.setAnchor(0.5f, 0.5f);
                addChild(iconNode);
                if (iconNode instanceof DrawableAnimNode) {
                    iconNode.setVisible(false);
                }
            }
        } else {
            labelNode = new LabelAnimNode();
            labelNode.bindKey(key);
            addChild(labelNode);

            if (null != icon) {
                // A non-inline key builds its press timeline with the key's animIndex and starts
                // it reversed.
                pressTimeline = new AnimGroup2(ctx, this, null, this, icon, null, null, keyboardKey.animIndex);
                pressTimeline.start2(true);
            }
        }

        if (null != release) {
            // The release timeline uses index -1 and is restarted as soon as it is built.
            releaseTimeline = new AnimGroup2(ctx, this, null, this, release, null, null, -1);
            releaseTimeline.restart();
        }

        key.animNode = this;
    }

    public void setLabelParams(float labelX, float labelY, Paint labelPaint, boolean isShadow, float shadowDx, int shadowColor, float labelHeight, boolean alignCenter) {
        if (null == labelNode) {
            return;
        }
        labelNode.setLabelParams(labelX, labelY, labelPaint, isShadow, shadowDx, shadowColor, labelHeight, alignCenter);
    }

    /**
     * The new show timeline is only built here; resumeShow restarts it and makes the label and
     * icon visible.
     */
    public void startShow(Context ctx, AnimConfig c, Map<String, Float> offsets) {
        if (null != showTimeline) {
            showTimeline.recycle();
        }
        showTimeline = new AnimGroup2(ctx, this, null, this, c, offsets, null);
    }

    public AnimGroup2 getShowTimeline() {
        return showTimeline;
    }

    boolean isShowing() {
        if (null == showTimeline) {
            return false;
        }

        return showTimeline.isStarted();
    }

    public void resumeShow() {
        if (null != showTimeline) {
            showTimeline.restart();

            if (null != labelNode) {
                labelNode.setVisible(true);
            }

            if (null != iconNode) {
                iconNode.setVisible(true);
            }
        }
    }

    @Override
    public void onStarted(AnimGroup2 timeline) {
        if (timeline == pressTimeline) {
            pressAnimating = true;
        }
    }

    /**
     * The icon layer decides before the label; a key with neither counts as hidden.
     */
    public boolean isHidden() {
        if (null != iconNode) {
            return !iconNode.isVisible();
        }

        if (null != labelNode) {
            return !labelNode.isVisible();
        }

        return true;
    }

    /**
     * When the press timeline ends unfinished, pressAnimating is cleared and, if the key is no
     * longer held, the timeline is reset with startAnim; when it ends finished, a show is forced.
     * Either way the release timeline restarts if allowed. Any other timeline forces a show, and
     * if it is the show timeline it is also disposed. The icon stays visible while it has active
     * animations and is otherwise hidden on a forced show; for example, a show timeline ending
     * while the icon has 0 active animations hides the icon and notifies the host.
     */
    @Override
    public void onFinished(AnimGroup2 timeline, boolean finished) {
        boolean visibleChnaged = false;
        boolean forceShow = false;

        if (timeline == pressTimeline) {
            if (!finished) {
                pressAnimating = false;

                if (!pressed) {
                    pressTimeline.startAnim();
                }
            } else {
                forceShow = true;
                visibleChnaged = true;
            }

            if (null != releaseTimeline && canRelease()) {
                releaseTimeline.restart();
            }
        } else {
            if (timeline == showTimeline) {
                showTimeline.recycle();
                showTimeline = null;
            }
            forceShow = true;
        }

        if (labelNode != null && labelVisibleOnly && forceShow) {
            visibleChnaged = true;
        }

        if (null != iconNode) {
            if (iconNode.getActiveCount() > 0) {
                iconNode.setVisible(true);
            } else {
                if (forceShow) {
                    iconNode.setVisible(false);
                    visibleChnaged = true;
                }
            }
        }

        if (visibleChnaged)
            notifyHost();
    }

    public void notifyHost() {
        if (null != animHost && null != keyboardKey) {
            animHost.onKeyVisible(keyboardKey);
        }
    }

    @Override
    public AnimLayer findElement(AnimGroup2 timeline, String id) {
        if (TextUtils.equals(id, "label")) {
            if (null != iconNode)
                return iconNode;
            else
                return labelNode;
        } else if (TextUtils.equals(id, "labelkey")) {
            if (null != labelNode && null != keyboardKey && keyboardKey.getCode() > 0 && keyboardKey.getBackgroundType() == KeyboardStates.BACKGROUND_TYPE_NORMAL)
                return this;
        } else if (TextUtils.equals(id, "key")) {
            return this;
        }

        return null;
    }

    /**
     * The icon is sized to x by y and centered in the key. The press timeline is built once, only
     * while iconSpec is set, and a drawable icon animates the key layer itself. Clearing mContext
     * and iconSpec keeps later calls from building it again.
     */
    public void placeIcon(int row, int col, float x, float y, float scale) {
        if (null == iconNode) {
            return;
        }

        iconNode.setSize(x, y);
        iconNode.setPos(getWidth() / 2, getHeight() / 2);

        // create timeline after iconNode initialized.
        if (null == pressTimeline && null != iconSpec) {
            iconNode.setScale(scale);

            AnimLayer n = iconNode;
            if (iconNode instanceof DrawableAnimNode)
                n = this;

            pressTimeline = new AnimGroup2(mContext, this, null, n, iconSpec, null, null, keyboardKey.animIndex);
            mContext = null;
            iconSpec = null;
        }
    }

    @Override
    public void setShadowRadius(float radius) {
        super.setShadowRadius(radius);

        if (null != labelNode) {
            labelNode.setShadowRadius(radius);
        }
    }

    public void unbindKey() {
        if (null != keyboardKey) {
            keyboardKey.animNode = null;
            keyboardKey = null;
        }
    }

    @Override
    public void recycle() {
        super.recycle();

        if (null != pressTimeline) {
            pressTimeline.recycle();
            pressTimeline = null;
        }

        if (null != showTimeline) {
            showTimeline.recycle();
            showTimeline = null;
        }

        if (null != releaseTimeline) {
            releaseTimeline.recycle();
            releaseTimeline = null;
        }
        if (null != keyboardKey) {
            keyboardKey.animNode = null;
            keyboardKey = null;
        }
        labelNode = null;
        iconNode = null;
        animHost = null;
        releaseSpec = null;
    }

    public KeyboardStates getKeyboardKey() {
        return keyboardKey;
    }

    public void setLabelVisibleOnly(boolean onlyOne) {
        labelVisibleOnly = onlyOne;
    }
}
