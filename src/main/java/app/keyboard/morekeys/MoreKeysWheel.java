/*
 * Shows a keyboard's alternate characters as an arc of labels around the touch point and lets the
 * user pick one by dragging. setMoreKeys fills the key list. setColors should come before
 * showPanel, because each WheelKey reads the colors when it is built. showPanel sizes and places
 * the panel, picks the side the arc opens to and creates one WheelKey per spec. On every frame,
 * onDraw turns the pointer position from onMoveEvent into a selector angle, snaps it to the key
 * range, lays out the labels and highlights the key under it, while two sweep-gradient shaders
 * mask the wheel and inner bitmaps to the visible arc. onSelectionFinished commits the selected
 * key, animates showProgress back to zero and then dismisses the panel; onDetachedFromWindow
 * clears the keys, so setMoreKeys must run again before the next showPanel.
 */
package app.keyboard.morekeys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.view.View;

import app.rate.AppComponents;

import app.resources.PrefUtils;

import com.android.contacts.test.NeededForReflection;
import com.android.inputmethod.keyboard.KeyboardActionHandler;
import com.android.inputmethod.keyboard.KeyboardStates;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.utils.ViewLocationUtils;
import com.lantavel.anims.AnimGroup2;
import com.lantavel.anims.AnimLayer;
import com.lantavel.anims.DrawingView;
import com.lantavel.anims.ImageElement;
import com.lantavel.anims.TextSprite;

import anim.config.AnimConfig;

import java.util.LinkedList;

public class MoreKeysWheel extends DrawingView implements MoreKeysPanel, AnimGroup2.AnimGroupListener {
    /**
     * wheelSize and wheelHeight are twice the background bitmap's size, matching the 2x scale that
     * showPanel applies to its shader.
     */
    int wheelSize = 1;
    int wheelHeight = 1;
    Bitmap wheelBitmap;
    SweepGradient wheelSweep;
    BitmapShader wheelBitmapShader;
    Paint textPaint = new Paint();
    Paint wheelPaint = new Paint();
    Paint labelPaint = new Paint();
    Matrix matrix = new Matrix();
    Bitmap insideBitmap;
    SweepGradient labelSweep;
    BitmapShader insideBitmapShader;
    /**
     * Radius of the inner zone where, once the pointer has moved, the selection follows the
     * pointer's vertical offset instead of its angle; it is 28% of wheelSize.
     */
    float selectRadius = 0;
    boolean isPressed = false;
    /**
     * startAngle and endAngle hold the edges of the lit arc as fractions of a full turn (0 to 1);
     * updateSweepShader writes them and updateLabelShader reads them in the same frame.
     */
    private float startAngle;
    private float endAngle;
    /**
     * Distance the pointer must move from the down point before drag selection starts; it is 5% of
     * wheelSize.
     */
    float moveThreshold = 0;
    /**
     * Show/hide progress from 0 to 1, set by the animators through setShowProgress; it scales the
     * arc span and the label alpha.
     */
    float progress = 0;
    WheelKey keyItems[] = null;
    float[] tmpPoint = new float[2];
    /**
     * Angular width of one key slot in degrees; showPanel sets it to 35 for up to three keys and
     * to 22 otherwise.
     */
    float keyAngle = 30;
    /**
     * touchX and touchY are the wheel center in panel coordinates: the touch point shifted by 10%
     * of wheelSize away from the arc.
     */
    int touchX;
    int touchY;
    boolean startSelectAnim = false;
    /**
     * Highlighted key index, or -1 for none; once the panel is shown it changes only through
     * setHighlightedIndex.
     */
    int selectedIndex = -1;
    private float selectDegree;
    /**
     * Selector angle from the last frame; it is reused when the pointer strays far outside the key
     * range and, after release, eased toward the selected key.
     */
    float lastDegree = Float.MAX_VALUE;
    int mHeight = 1;
    int mWidth = 1;
    private int downX;
    private int downY;
    private boolean isReleased;
    private float releaseDegree;
    private boolean animatingSelection;
    /**
     * isOnRight is true when the arc opens leftwards, or upwards for a single key. baseAngle is
     * the selector rotation, clockwise from 12 o'clock, of the arc's middle: 270 for left, 90 for
     * right, 360 for up.
     */
    boolean isOnRight = true;
    float baseAngle = 0;
    /**
     * currentX and currentY hold the latest pointer position from onMoveEvent, in the same
     * coordinates as touchX and touchY.
     */
    int currentX = 0;
    int currentY = 0;
    private int centerX;
    private int centerY;
    private AnimLayer wheelSprite;
    private AnimLayer labelLayer;
    private int insideWidth;
    private int insideHeight;
    private ImageElement selectorSprite;
    LinkedList<MoreKeySpec> keys = new LinkedList<MoreKeySpec>();
    AnimConfig labelAnimation;
    AnimGroup2 animController;
    private MoreKeysPanelListener panelListener;
    protected KeyboardActionHandler keyHandler;
    private int keyCount;
    private int labelColor;
    private int labelShadowColor;
    private int textSize;
    /**
     * At 1 the selector stays at the release angle; at 0 it sits on the selected key's center (see
     * the end of onDraw).
     */
    private float go2SelectedProgress;

    public MoreKeysWheel(Context context, Context translucentContext) {
        super(context);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setAutoInvalidate(true);
        Resources res = translucentContext.getResources();
        labelAnimation = new AnimConfig(translucentContext, "anim_wheelmorekey_label_highlight");
        wheelBitmap = BitmapFactory.decodeResource(res, PrefUtils.getIdentifier2(translucentContext, "morekeys_circle_bg", "drawable"));
        // Example: a 200 px wide bitmap gives wheelSize 400, selectRadius 112 and moveThreshold
        // 20.
        wheelSize = (int) (wheelBitmap.getWidth() * 2f);
        selectRadius = wheelSize * 0.28f;
        moveThreshold = wheelSize * 0.05f;
        wheelHeight = (int) (wheelBitmap.getHeight() * 2f);
        centerX = wheelSize / 2;
        centerY = wheelHeight / 2;
        wheelSprite = new AnimLayer();
        wheelSprite.setAnchor(0.5f, 0.5f);
        wheelSprite.setSize(wheelSize, wheelHeight);
        labelLayer = new AnimLayer();
        labelLayer.setAnchor(0.5f, 0.5f);
        labelLayer.setSize(wheelSize, wheelHeight);
        insideBitmap = BitmapFactory.decodeResource(res, PrefUtils.getIdentifier2(translucentContext, "morekeys_circle_inside", "drawable"));
        insideWidth = insideBitmap.getWidth();
        insideHeight = insideBitmap.getHeight();
        textPaint.setStrokeWidth(5);
        textPaint.setColor(0xffff0000);
        textPaint.setTextSize(30);
        mPaint.setColor(0xffff0000);
        mPaint.setTextAlign(Paint.Align.CENTER);
        int selectorResId = PrefUtils.getIdentifier2(translucentContext, "morekeys_circle_selected", "drawable");
        selectorSprite = new ImageElement(translucentContext, BitmapFactory.decodeResource(res, selectorResId));
        addLayer(wheelSprite);
        addLayer(labelLayer);
        // This selector animation group drives wheelSprite and resolves its element "selector"
        // through findElement.
        animController = new AnimGroup2(translucentContext, this, null, wheelSprite, new AnimConfig(translucentContext, "anim_wheelmorekey_selector_start"), null, null);
        initPaints();
    }

    /**
     * Both REPEAT shaders get their local matrices later: the wheel's once in showPanel, the inner
     * one on every draw in updateLabelShader.
     */
    void initPaints() {
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);
        wheelPaint.setFilterBitmap(true);
        wheelBitmapShader = new BitmapShader(wheelBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        insideBitmapShader = new BitmapShader(insideBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setFilterBitmap(true);
        labelPaint.setShader(insideBitmapShader);

    }

    /**
     * ObjectAnimator finds this setter by the property name "showProgress", so its name and float
     * parameter must stay as they are; the same holds for setGo2SelectedProgress and
     * setSelectDegree.
     */
    @NeededForReflection
    public void setShowProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Builds the wheel paint as the wheel bitmap multiplied by a sweep gradient that is opaque
     * only across the arc. sa is the arc's upper end in selector degrees and sweepAngle is its
     * span. Subtracting the span and 90 gives the gradient start, measured clockwise from 3
     * o'clock. Example with three 35° keys at full progress: sa 322.5 and span 105 give 127.5° to
     * 232.5°, the fractions 0.354 to 0.646 around 0.5, which is 9 o'clock.
     */
    void updateSweepShader(float sa, float sweepAngle) {

        float progress = this.progress;
        // After release the full span is kept; the collapse further down uses this.progress
        // instead.
        if (isReleased) progress = 1.0f;
        float actualSweepAngle = sweepAngle * progress;
        // At progress 0.5 the same arc becomes 153.75° to 206.25°, so the visible part grows
        // symmetrically from the middle.
        sa = sa - sweepAngle * (1 - progress) / 2 - actualSweepAngle - 90;
        if (sa < 0) sa += 360;
        float startPos = sa / 360;
        float endPos = (sa + actualSweepAngle) / 360;

        float centerPos = 0.5f;
        // dist is the fade width at each end; for a narrow arc it drops to half the
        // start-to-middle gap so the gradient stops stay in order.
        float dist = 0.1f;
        float midPos = centerPos;
        if (midPos > endPos || midPos < startPos) {
            midPos = (startPos + endPos) / 2;
        }
        if (startPos + dist > midPos)//as key count decreases, it might exceed start position
            dist = (midPos - startPos) / 2;
        float pre = startPos + dist;
        float post = endPos - dist;
        // Half a key slot as a fraction of a turn, e.g. 35/360/2 ≈ 0.049.
        float currentAngle = keyAngle / 360 / 2;
        // Each key's share of the arc. On the right side key 0 sits at the end of the gradient
        // arc; on the left side it sits at the start.
        float a2step = (endPos - startPos) / (keyCount * 1.0f);
        float selectAngle = 0.5f;
        if (selectedIndex != -1) {
            selectAngle = endPos - a2step * selectedIndex;
            selectAngle = selectAngle - a2step / 2;

            if (!isOnRight) {
                selectAngle = startPos + a2step * selectedIndex + a2step / 2;
            }
        }
        // As showProgress falls from 1 to 0 during dismissal, all five stops move toward the
        // selected key's center, and the clamp keeps at least one key slot lit around it.
        if (isReleased) {
            // shrink the highlighted arc towards the selected key
            startPos += (selectAngle - startPos) * (1f - this.progress);
            pre += (selectAngle - pre) * (1f - this.progress);
            centerPos += (selectAngle - centerPos) * (1f - this.progress);
            post += (selectAngle - post) * (1f - this.progress);
            endPos += (selectAngle - endPos) * (1f - this.progress);

            if (startPos > selectAngle - currentAngle) startPos = selectAngle - currentAngle;
            if (endPos < selectAngle + currentAngle) endPos = selectAngle + currentAngle;
        }
        wheelSweep = new SweepGradient(centerX, centerY, new int[]{0x0, 0x0, 0xffffffff, 0xffffffff, 0xffffffff, 0, 0},
                new float[]{0, startPos, pre, centerPos, post, endPos, 1});
        // Unrotated, the arc is centered at 9 o'clock. A single key on the right is turned 90° to
        // 12 o'clock, and the left side is turned 180° to 3 o'clock. A freshly created gradient
        // has an identity local matrix, so the multi-key right case needs no rotation.
        if (isOnRight) {
            if (keyCount == 1) {
                matrix.reset();
                matrix.postRotate(90, centerX, centerY);
                wheelSweep.setLocalMatrix(matrix);
            }
        } else {
            matrix.reset();
            matrix.postRotate(180, centerX, centerY);
            wheelSweep.setLocalMatrix(matrix);
        }
        ComposeShader shader = new ComposeShader(wheelBitmapShader, wheelSweep, PorterDuff.Mode.MULTIPLY);
        wheelPaint.setShader(shader);
        // Stored as fractions for updateLabelShader in the same frame.
        startAngle = startPos;
        endAngle = endPos;
    }

    /**
     * Lights the inner disc around the selector. The inner bitmap is rotated to follow angle and
     * masked by a gradient that peaks at angle and fades to zero at the edges of the wheel arc.
     */
    private void updateLabelShader(float angle) {
        matrix.reset();
        matrix.postRotate(angle - 270, insideWidth / 2, insideHeight / 2);
        insideBitmapShader.setLocalMatrix(matrix);

        // Converts the selector rotation into a gradient fraction. Rotation is measured from 12
        // o'clock and the gradient from 3 o'clock, hence the minus 90; the left side adds 180 to
        // undo the 180° rotation applied to the gradient below.
        if (!isOnRight) angle += 180;

        angle = angle - 90;
        if (angle < 0) angle += 360;
        float a = angle / 360;

        // A selector outside the lit arc puts the peak at the arc's middle.
        if (a < startAngle || a > endAngle) a = (startAngle + endAngle) / 2;

        // Fade widths are 0.1 of a turn, shrunk to half the distance to an arc edge when the peak
        // is within 0.2 of it, so no stop crosses the edge.
        float dist = a < startAngle + 0.2f ? (a - startAngle) / 2 : 0.1f;
        float dist2 = a > endAngle - 0.2f ? (endAngle - a) / 2 : 0.1f;
        float centerAngle = a;
        labelSweep = new SweepGradient(insideWidth / 2, insideHeight / 2, new int[]{0, 0, -1, -1, -1, 0, 0}, new float[]{0, startAngle, startAngle + dist, centerAngle, endAngle - dist2, endAngle, 1});
        if (isOnRight) {
            if (keyCount == 1) {
                matrix.reset();
                matrix.postRotate(90, insideWidth / 2, insideHeight / 2);
                labelSweep.setLocalMatrix(matrix);
            }
        } else {
            matrix.reset();
            matrix.postRotate(180, insideWidth / 2, insideHeight / 2);
            labelSweep.setLocalMatrix(matrix);
        }
        ComposeShader shader = new ComposeShader(insideBitmapShader, labelSweep, PorterDuff.Mode.MULTIPLY);
        labelPaint.setShader(shader);
    }

    /**
     * The panel size comes from showPanel; it is 1x1 before that.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Animated from 1 to 0 in onSelectionFinished to move the selector onto the chosen key.
     */
    @NeededForReflection
    public void setGo2SelectedProgress(float go2SelectedProgress) {
        this.go2SelectedProgress = go2SelectedProgress;
    }

    /**
     * Driven by the animator started in onDraw; while animatingSelection is set, its value
     * overrides the angle computed from the pointer.
     */
    @NeededForReflection
    public void setSelectDegree(float selectDegree) {
        this.selectDegree = selectDegree;
    }

    /**
     * Needs keyItems, which showPanel builds. Selection is decided here on each frame, not in the
     * touch callbacks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float a = 1.5f;
        boolean overpass = false;
        float sa2 = keyAngle * a;
        int count = keyItems.length;
        float sa = keyAngle * count;
        float baseAngle = this.baseAngle;
        boolean isRight = isOnRight;
        float dir = isRight ? 1 : -1;

        // Example for the right side with three 35° keys: span 105, maxDegree 322.5, minDegree
        // 217.5, so key centers run from topDegree 305 to bottomDegree 235. On the left side, dir
        // -1 mirrors this around 90.
        float sa2base = sa * dir / 2;
        float leftDegree = sa / 2 + 270;
        float maxDegree = baseAngle + sa2base;
        float minDegree = baseAngle - sa2base;
        float topDegree = maxDegree - keyAngle * dir / 2;
        float bottomDegree = minDegree + keyAngle * dir / 2;
        // atan2 of the pointer-to-center vector; adding 270 below gives the clockwise rotation
        // from 12 o'clock that points from the wheel center toward the pointer.
        float selectDegree = (float) Math.toDegrees(Math.atan2(touchY - currentY, touchX - currentX));

        // a pointer close to the wheel center selects by its vertical offset
        boolean selectingInner = Math.hypot(touchX - currentX, touchY - currentY) < selectRadius;
        float selectDegree2 = selectDegree;

        // The results lie between 90 and 450 and are continuous around 270 for the right side. On
        // the left side, values above 270 are shifted down by 360, giving a range of -90 to 270
        // that is continuous around 90.
        selectDegree2 = selectDegree2 + 270;
        if (!isOnRight) {
            if (selectDegree2 > 360) {
                selectDegree2 = selectDegree2 - 360;
            } else if (selectDegree2 > 270) {
                selectDegree2 = -(360 - selectDegree2);
            }
        }

        // clamp to the key range; far outside of it keeps the last degree and selects nothing
        if (isOnRight) {
            // Example with three 35° keys: sa2 is 52.5, so a pointer at 340 clamps to topDegree
            // 305. A pointer at 360 exceeds 357.5, so lastDegree is kept and overpass is set,
            // which selects nothing this frame.
            if (selectDegree2 > topDegree) {
                if (selectDegree2 > topDegree + (sa2) * dir) {
                    selectDegree2 = lastDegree;
                    overpass = true;
                } else {
                    selectDegree2 = topDegree;
                }
            } else if (selectDegree2 < bottomDegree) {
                if (selectDegree2 < bottomDegree - (sa2) * dir) {
                    selectDegree2 = lastDegree;
                    overpass = true;
                } else {
                    selectDegree2 = bottomDegree;
                }
            }
        } else {
            // Mirrored for dir -1: the outer limits become topDegree - sa2 and bottomDegree + sa2.
            if (selectDegree2 < topDegree) {
                if (selectDegree2 < topDegree + (sa2) * dir) {
                    overpass = true;
                    selectDegree2 = lastDegree;
                } else {
                    selectDegree2 = topDegree;
                }
            } else if (selectDegree2 > bottomDegree) {
                if (selectDegree2 > bottomDegree - (sa2) * dir) {
                    overpass = true;
                    selectDegree2 = lastDegree;
                } else {
                    selectDegree2 = bottomDegree;
                }
            }
        }
        // isPressed stays true until the pointer moves past moveThreshold; until then the selector
        // rests on the first key.
        if (!isPressed) {
            if (selectingInner) {
                // dist is 0 at the inner circle's top edge and 2·selectRadius at its bottom,
                // mapped linearly from topDegree to bottomDegree. Example: selectRadius 112 with
                // the pointer level with the center gives dist 112, half of 70° below 305, which
                // is 270, the middle of three keys.
                float dist = currentY - (touchY - selectRadius);
                selectDegree2 = topDegree - (dist) * dir / (selectRadius * 2) * (sa - keyAngle);
                overpass = false;
            }
            // Runs once on leaving the pressed state and animates selectDegree from the first key
            // to the current target, using the animator's default duration.
            if (startSelectAnim) {
                startSelectAnim = false;
                animatingSelection = true;
                ObjectAnimator oa = ObjectAnimator.ofFloat(this, "selectDegree", topDegree, selectDegree2);
                oa.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        animatingSelection = false;
                    }

                    public void onAnimationCancel(Animator animation) {
                    }
                });
                oa.start();
            }
        } else {
            selectDegree2 = topDegree;
        }

        // During that animation the animated value replaces the computed angle.
        if (animatingSelection) {
            selectDegree2 = this.selectDegree;
        }
        // After release the selector keeps lastDegree, which the end of this method eases toward
        // the selected key.
        if (isReleased) {
            selectDegree2 = lastDegree;
        } else {
            lastDegree = selectDegree2;
        }

        // The selector goes to the rim in the selector direction: a point above the center,
        // rotated by the selector angle.
        matrix.reset();
        matrix.postTranslate(centerX, centerY - (selectorSprite.getHeight() / 2));
        matrix.postRotate(selectDegree2, centerX, centerY);
        tmpPoint[0] = tmpPoint[1] = 0;
        matrix.mapPoints(tmpPoint);
        selectorSprite.setPos(tmpPoint[0], tmpPoint[1]);
        selectorSprite.setRotate(selectDegree2);

        float sa3 = leftDegree;
        updateSweepShader(sa3, sa);
        // The wheel is drawn centered at touchX and touchY. The translation keeps the shader's
        // coordinates anchored to the wheel rather than to the canvas, and it is undone right
        // after.
        canvas.translate(touchX - centerX, touchY - centerY);
        canvas.drawCircle(centerX, centerY, wheelSize / 2, wheelPaint);
        canvas.translate(-touchX + centerX, -touchY + centerY);

        updateLabelShader(selectDegree2);
        canvas.translate(touchX - insideWidth / 2, touchY - insideHeight / 2);
        canvas.drawCircle(insideWidth / 2, insideHeight / 2, insideWidth / 2, labelPaint);
        canvas.translate(-touchX + insideWidth / 2, -touchY + insideHeight / 2);


        // Label slots start at the first key's center and step by keyAngle in direction dir; slot
        // i covers its center ± keyAngle/2.
        float selectDegreeTo = maxDegree - keyAngle * dir / 2;
        float selectedKeyDegree = 0;
        int selectedIndex2 = -1;
        for (int i = 0; i < count; i++) {
            WheelKey k = keyItems[i];
            tmpPoint[0] = tmpPoint[1] = 0;
            matrix.reset();
            matrix.postTranslate(centerX, centerY - (k.labelSprite.getHeight() / 2));
            matrix.postRotate(selectDegreeTo, centerX, centerY);
            matrix.mapPoints(tmpPoint);
            k.labelSprite.setPos(tmpPoint[0], tmpPoint[1]);

            // While showing or hiding, alpha is 255·progress^diff, where diff is the distance from
            // the middle slot, or from the selected key after release. Example: five keys at
            // progress 0.5 give key 0 (diff 2.5) alpha 45 and key 2 (diff 0.5) alpha 180; the
            // selected key keeps 255 because diff is 0.
            if(progress!=1) {
                float diff;
                if(isReleased && selectedIndex!=-1) {
                    diff = Math.abs(selectedIndex - i);
                } else {
                    diff = Math.abs(count * 1f / 2 - i);
                }
                k.labelSprite.setAlpha((int) (255 * Math.pow(progress, diff)));
            }else {
                k.labelSprite.setAlpha(255);
            }

            float angleFrom = selectDegreeTo - keyAngle / 2;
            float angleTo = keyAngle / 2 + selectDegreeTo;
            // The first slot that contains the angle wins; frames with overpass set select
            // nothing.
            if (selectedIndex2 == -1 && !overpass) {
                if (selectDegree2 >= angleFrom && selectDegree2 < angleTo) {
                    selectedIndex2 = i;
                    selectedKeyDegree = selectDegreeTo;
                }
            }
            selectDegreeTo -= keyAngle * dir;
        }
        // As go2SelectedProgress reaches 0, lastDegree lands on the selected key's center.
        if (isReleased) {
            lastDegree = selectedKeyDegree + (releaseDegree - selectedKeyDegree) * go2SelectedProgress;
        }
        // The horizontal scale follows the slot width, about 2.33 for 35° and 1.47 for 22°; the
        // factor 2 matches the doubled wheel.
        selectorSprite.setScaleX(keyAngle / 30f * 2);
        selectorSprite.setScaleY(2);
        super.onDraw(canvas);
        if (selectedIndex2 != selectedIndex) {
            setHighlightedIndex(selectedIndex2);
        } else if (overpass && selectedIndex != -1) {
            setHighlightedIndex(-1);
        }
    }


    /**
     * Going from no key to a key restarts the selector animation group unless it is already
     * running with no end pending; going to no key calls startAnim on it. The old key's label is
     * then unhighlighted and the new one's highlighted.
     */
    private void setHighlightedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;

        if (old != selectedIndex) {
            if (old == -1) {
                if (!animController.isStarted() || animController.isPendingEnd()) {
                    animController.restart();
                }
            } else if (selectedIndex == -1 && (!animController.isStarted() || !animController.isPendingEnd())) {
                animController.startAnim();
            }
        }
        WheelKey ok = old != -1 ? keyItems[old] : null;
        WheelKey n = selectedIndex != -1 ? keyItems[selectedIndex] : null;

        if (ok != null) ok.unhighlight();
        if (n != null) n.highlight();
    }

    /**
     * Precondition: setMoreKeys has filled keys, and keyCount is taken from it here.
     */
    @Override
    public void showPanel(View parentView, MoreKeysPanelListener listener, int x, int y, KeyboardActionHandler handler) {
        isPressed = true;
        keyCount = keys.size();
        // Narrower slots for more keys keep the arc to at most 220° for ten keys (10·22); three
        // keys span 105°.
        if (keyCount <= 3) {
            keyAngle = 35;
        } else {
            keyAngle = 22;
        }
        keyHandler = handler;
        panelListener = listener;
        selectedIndex = -1;

        int[] windowLocation = ViewLocationUtils.newCoordinates();
        parentView.getLocationInWindow(windowLocation);
        // The panel is as wide as the parent and 1.5 times as tall, bottom-aligned with it, so it
        // reaches half a parent height above the parent.
        mWidth = parentView.getMeasuredWidth();
        mHeight = (int) (parentView.getMeasuredHeight() * 1.5f);
        int parentWidth = parentView.getMeasuredWidth();

        // Because mWidth equals the parent width, maxX is 0 and positionX starts at 0, the
        // parent's left edge.
        int maxX = parentWidth - mWidth;
        if (maxX > 0) {
            maxX = 0;
        }
        int positionX = Math.max(0, Math.min(maxX, 0));
        int parentBottom = parentView.getMeasuredHeight() + ViewLocationUtils.getY(windowLocation);
        int panelTop = parentBottom - mHeight;

        positionX += ViewLocationUtils.getX(windowLocation);
        setX(positionX);
        setY(panelTop);

        // localX and localY give the panel origin relative to the parent, and the touch arrives in
        // parent space. Example: a parent 600 px tall gives mHeight 900 and localY -300, so y 100
        // becomes touchY 400.
        int localX = positionX - ViewLocationUtils.getX(windowLocation);
        int localY = panelTop - ViewLocationUtils.getY(windowLocation);

        touchX = x - localX;
        touchY = y - localY;

        currentX = touchX;
        currentY = touchY;
        matrix.reset();
        // The wheel center is pushed 10% of wheelSize away from the side the arc opens to, which
        // moves the arc toward the finger.
        float off = wheelSize * 0.1f;
        // A touch in the left half opens the arc to the right (baseAngle 90); otherwise it opens
        // to the left (270), or upward (360) for a single key.
        if (x < parentView.getMeasuredWidth() / 2 && keyCount != 1) {
            isOnRight = false;
            baseAngle = 90;

            touchX -= off;
        } else {
            isOnRight = true;
            if (keyCount == 1) {
                touchY += off;
                baseAngle = 360;
            } else {
                touchX += off;
                baseAngle = 270;
            }
        }
        // Rotates the wheel artwork to face baseAngle (270 needs no turn) and scales it 2x to fill
        // the doubled wheelSize.
        matrix.postRotate(270 - baseAngle, centerX, centerY);
        matrix.postScale(2, 2);
        wheelBitmapShader.setLocalMatrix(matrix);
        wheelSprite.setPos(touchX, touchY);
        labelLayer.setPos(touchX, touchY);
        // The offset that toLocalX and toLocalY subtract.
        originX = localX;
        originY = localY;
        // Each WheelKey adds its label sprite to labelLayer, and onDetachedFromWindow clears them
        // again.
        keyItems = new WheelKey[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            MoreKeySpec k = keys.get(i);
            WheelKey wheelKey = keyItems[i] = new WheelKey(k.mLabel);
            wheelKey.keyCode = k.mCode;
            wheelKey.keyOutputText = k.mOutputText;
        }
        listener.onShowMoreKeysPanel(this);

        // Grows the arc from its middle and fades the labels in over 300 ms.
        ObjectAnimator.ofFloat(this, "showProgress", 0, 1).setDuration(300).start();
    }

    /**
     * Resets state so the same instance can be shown again; keys are cleared, so setMoreKeys must
     * precede the next showPanel.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (labelLayer != null) {
            labelLayer.clearChildren();
        }
        selectorSprite.setVisible(false);

        isReleased = false;
        keys.clear();
        super.onDetachedFromWindow();
    }


    /**
     * Code -4 sends keyOutputText and asks the rate manager to show its prompt, -15 sends nothing,
     * and any other code is sent as the string of that code point. Character.toChars yields two
     * chars for a supplementary code point and throws IllegalArgumentException for an invalid one.
     */
    protected void performKeyAction(WheelKey key) {
        if (key.keyCode == -4) {
            keyHandler.onTextInput(key.keyOutputText);
            AppComponents.rateManager.showRate(getContext());
        } else if (key.keyCode == -15) {

        } else
            keyHandler.onTextInput(new String(Character.toChars(key.keyCode)));
    }

    /**
     * isReleased and releaseDegree are set before the early returns, so onDraw stops tracking the
     * pointer in every case. A detached panel just returns; with no keys the listener dismisses
     * the panel at once.
     */
    @Override
    public void onSelectionFinished() {
        isReleased = true;
        releaseDegree = lastDegree;
        if (!hasContainerParent()) return;
        if (keyItems == null) {
            if (panelListener != null) panelListener.onDismissMoreKeysPanel(this);
            return;
        }

        long delay = 0;

        WheelKey key = null;
        if (selectedIndex >= 0 && selectedIndex < keyItems.length) {
            key = keyItems[selectedIndex];
        }
        if (key != null) {
            performKeyAction(key);

            // A 1 ms animation to 0 snaps the selector onto the selected key's center.
            ObjectAnimator.ofFloat(this, "go2SelectedProgress", 1, 0).setDuration(1).start();

            // The chosen label grows over 400 ms: its shadow radius triples, extraValue1 rises 10%
            // from half its height and its scale reaches 1.5x.
            ObjectAnimator oa = ObjectAnimator.ofFloat(key.labelSprite, "shadowRadius", key.labelSprite.getShadowRadius(), key.labelSprite.getShadowRadius() * 3).setDuration(400);
            PrefUtils.withStartDelay(oa, 1).start();

            ObjectAnimator oa2 = ObjectAnimator.ofFloat(key.labelSprite, "extraValue1", (key.labelSprite.getHeight() / 2), (key.labelSprite.getHeight() / 2) * 1.1f).setDuration(400);
            PrefUtils.withStartDelay(oa2, 1).start();

            ObjectAnimator oa3 = ObjectAnimator.ofFloat(key.labelSprite, "scale", key.labelSprite.getScale(), key.labelSprite.getScale() * 1.5f).setDuration(400);
            PrefUtils.withStartDelay(oa3, 1).start();
            delay = 1;
        }
        // Fades out over 400 ms while the falling progress collapses the arc toward the selected
        // key in updateSweepShader; the listener is told to dismiss only when this animation ends.
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "showProgress", 1, 0).setDuration(400);
        oa.setStartDelay(delay);
        oa.addListener(new Animator.AnimatorListener() {

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (panelListener != null) panelListener.onDismissMoreKeysPanel(MoreKeysWheel.this);
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        oa.start();
    }

    /**
     * The first move farther than moveThreshold from the down point leaves the pressed state and
     * makes the next onDraw start the selection animation.
     */
    @Override
    public void onMoveEvent(int x, int y, int pointerId, long eventTime) {
        if (isReleased) return;
        currentX = x;
        currentY = y;
        if (isPressed) {
            if (Math.hypot(currentX - downX, currentY - downY) > moveThreshold) {
                isPressed = false;
                startSelectAnim = true;
            }
        }
    }

    @Override
    public void onUpEvent(int x, int y, int pointerId, long eventTime) {
    }

    @Override
    public void onDownEvent(int x, int y, int pointerId, long eventTime) {
        downX = x;
        downY = y;
    }

    @Override
    public View getContainerView() {
        return this;
    }


    private int originX;
    private int originY;

    /**
     * Converts parent coordinates to panel coordinates using the offset saved in showPanel;
     * toLocalY does the same vertically.
     */
    @Override
    public int toLocalX(int x) {
        return x - originX;
    }

    @Override
    public int toLocalY(int y) {
        return y - originY;
    }


    @Override
    public boolean supportsDragSelection() {
        return true;
    }

    /**
     * When this is false, onSelectionFinished does nothing beyond marking the release.
     */
    @Override
    public boolean hasContainerParent() {
        return getContainerView().getParent() != null;
    }

    /**
     * The selector animation group resolves its target by name; only "selector" is known here.
     */
    @Override
    public AnimLayer findElement(AnimGroup2 animGroup2, String name) {
        if (TextUtils.equals(name, "selector")) {
            return selectorSprite;
        }
        return null;
    }

    @Override
    public void onStarted(AnimGroup2 group) {
    }

    @Override
    public void onFinished(AnimGroup2 group, boolean finished) {
    }

    /**
     * Read when WheelKeys are built in showPanel, so a change applies from the next showing.
     */
    public void setColors(int labelColor, int labelShadowColor) {
        this.labelColor = labelColor;
        this.labelShadowColor = labelShadowColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        mPaint.setTextSize(this.textSize);
    }

    /**
     * Keeps the specs that have a non-empty label and returns true only if one to ten remain. More
     * than ten empties the list and returns false. The list is cleared first, so a null spec array
     * also drops any earlier keys.
     */
    public boolean setMoreKeys(KeyboardStates s) {
        keys.clear();
        MoreKeySpec[] moreKeys = s.getMoreKeys();
        boolean hasItem = false;
        if (moreKeys == null) {
            return false;
        }
        for (MoreKeySpec key : moreKeys) {
            if (TextUtils.isEmpty(key.mLabel)) continue;
            keys.add(key);
        }
        if (keys.size() > 10) {
            // too many morekey items, wheel will not suitable.
            keys.clear();
            return false;
        }
        if (keys.size() > 0) {
            hasItem = true;
        }
        return hasItem;
    }


    /**
     * One label on the wheel, with the code and text it sends; its animation group uses the shared
     * labelAnimation config and resolves "label" to the sprite.
     */
    class WheelKey implements AnimGroup2.AnimGroupListener {
        public int keyCode;
        public String keyOutputText;
        TextSprite labelSprite = new TextSprite();
        AnimGroup2 labelAnimator;

        /**
         * The colors come from the outer view's current fields; the sprite stays centered in
         * labelLayer until onDraw places it on its slot.
         */
        public WheelKey(String text) {
            labelSprite.setColor(labelColor);
            labelSprite.setShadowColor(labelShadowColor);
            labelLayer.addChild(labelSprite);

            labelSprite.setText(text);
            labelSprite.setAnchor(0.5f, 0.5f);
            labelSprite.setPos(labelLayer.getWidth() / 2f, labelLayer.getHeight() / 2f);

            labelAnimator = new AnimGroup2(getContext(), this, null, labelLayer, labelAnimation, null, null);
        }

        @Override
        public AnimLayer findElement(AnimGroup2 animGroup2, String name) {
            if (TextUtils.equals(name, "label")) {
                return labelSprite;
            }
            return null;
        }

        /**
         * Restarts the label animation unless it is running with no end pending.
         */
        public void highlight() {
            if (!labelAnimator.isStarted() || labelAnimator.isPendingEnd()) {
                labelAnimator.restart();
            }
        }

        @Override
        public void onStarted(AnimGroup2 group) {
        }

        @Override
        public void onFinished(AnimGroup2 group, boolean finished) {
        }

        /**
         * Calls startAnim unless the animation is started and already pending its end;
         * setHighlightedIndex calls this on the previously highlighted key.
         */
        public void unhighlight() {
            if (!labelAnimator.isStarted() || !labelAnimator.isPendingEnd()) {
                labelAnimator.startAnim();
            }
        }
    }

}
