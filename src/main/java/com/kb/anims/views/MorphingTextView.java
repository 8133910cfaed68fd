/*
 * Animates a single-line label from its old text to a new one by splitting both texts into
 * segments. Sprites whose text matches are reused, and the rest grow, shrink or fade. animateText
 * builds Segment records backed by TextElement sprites under one root AnimLayer, starts
 * ObjectAnimators on their alpha, scale and posX, and runs an extra animator that only redraws the
 * view each frame. While the morphing flag is set, onDraw paints the sprite tree instead of the
 * TextView text, and setText2 clears the flag. onMeasure lays the segments out again in a centred
 * row when an exact width changes.
 */
package com.kb.anims.views;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.android.contacts.test.NeededForReflection;
import com.lantavel.anims.AnimHost;
import com.lantavel.anims.AnimLayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that animates the change from one text to another, segment by segment.
 */
public class MorphingTextView extends TextView implements AnimHost {
    /**
     * Each match is either a run of combining marks or one non-mark character followed by its
     * combining marks, so an accent stays in the same segment as the letter it modifies.
     */
    public static final Pattern GRAPHEME_PATTERN = Pattern.compile("(\\p{M}+|\\P{M}\\p{M}*)");
    /**
     * Matches any run of characters, line breaks included, so right-to-left text is not split into
     * graphemes.
     */
    static final Pattern ANY_CHARS_PATTERN = Pattern.compile("[\\s\\S]*");
    /**
     * Text size in pixels applied to the paint before sprites are drawn; setTextSize keeps it in
     * step.
     */
    private float baseTextSize;
    AnimLayer rootSprite;
    /**
     * Width last used to lay out segments in onMeasure; layout is redone only when the measured
     * width differs from it.
     */
    int lastMeasuredWidth;
    private Drawable drawableBottom;
    /**
     * When true, onDraw draws the sprite tree instead of the TextView text; animateText sets it
     * and setText2 clears it.
     */
    private boolean morphing;
    /**
     * Sum of the current segments' sprite widths, used to centre the row horizontally.
     */
    float totalWidth;
    private CharSequence mText;
    private float textScaleX = 1;

    /**
     * Top-level layers drawn by onDraw in insertion order; ensureRootSprite adds the root here and
     * removeChild takes layers out.
     */
    final LinkedList<AnimLayer> sprites = new LinkedList<>();
    /**
     * Segments of the current text in display order; animateText rebuilds it on every call.
     */
    final ArrayList<Segment> segments = new ArrayList<>();

    protected Paint mPaint = new Paint();

    RectF drawingRectF = new RectF();
    Rect drawingRect = new Rect();
    Interpolator mInterpolator = new LinearOutSlowInInterpolator();

    public MorphingTextView(Context context) {
        super(context);
        init(context);
    }

    public MorphingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MorphingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared set-up for all constructors: a centred single line drawn into a hardware layer, with
     * the current text size and shadow copied into the paint the sprites use.
     */
    void init(Context context) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        setWillNotDraw(false);
        setGravity(Gravity.CENTER);
        setLines(1);
        baseTextSize = getTextSize();
        mPaint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
    }


    /**
     * Registers a top-level layer and gives it this view's paint and this view as host, so onDraw
     * draws it and it can call back through removeChild.
     */
    public void addSprite(AnimLayer layer) {
        sprites.add(layer);
        layer.setPaint(mPaint);
        layer.setHost(this);
    }

    @Override
    public RectF getDrawingRect() {
        // Fills and returns the same RectF instance on every call, so a caller that keeps the
        // result must copy it.
        getDrawingRect(drawingRect);
        drawingRectF.set(drawingRect);
        return drawingRectF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!morphing) {
            super.onDraw(canvas);
        } else {
            // Sprites are drawn at full parent alpha; their own alpha animators do the fading.
            mPaint.setTextSize(baseTextSize);
            for (AnimLayer layer : sprites) {
                if (!layer.isVisible()) continue;
                layer.draw(canvas, mPaint, 255, null);
            }

            int top = getTop();
            int bottom = getBottom();
            int width = getWidth();

            // super.onDraw is skipped here, so only the bottom compound drawable is painted,
            // centred horizontally and resting on the bottom padding; for a 200 px wide view and a
            // 40 px drawable it starts at x 80.
            if (drawableBottom != null) {
                canvas.save();
                canvas.translate((width - drawableBottom.getIntrinsicWidth()) / 2, bottom - top - getPaddingBottom() - drawableBottom.getIntrinsicHeight());

                drawableBottom.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Remembered so onDraw can paint it while morphing.
        this.drawableBottom = bottom;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
    }

    public static boolean containsRtl(String text) {
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            // U+0590 to U+06FF covers the Hebrew and Arabic blocks; one such code point is enough
            // to treat the text as right-to-left.
            if (c >= 0x0590 && c <= 0x06FF) return true;

            // Advances by code point so a surrogate pair is read as one character.
            i += Character.charCount(c);
        }

        return false;
    }

    @Override
    public void setTextScaleX(float textScaleX) {
        super.setTextScaleX(textScaleX);

        this.textScaleX = textScaleX;

        // sprites can be null only if this runs inside the superclass constructor, before this
        // class's field initializers; the root is then given the scale later by ensureRootSprite.
        if (sprites == null) return;

        ensureRootSprite();

        // Scaling the root scales every segment sprite together.
        rootSprite.setScaleX(this.textScaleX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only an exact width leads to a new layout; otherwise segments keep their positions.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) return;

        if (rootSprite != null) {
            int textWidth = getMeasuredWidth();
            int textHeight = getMeasuredHeight();

            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();

            // Places the segments again left to right from the centred start on the baseline, with
            // no animation; for width 300, zero left paddings and totalWidth 100, the first
            // segment sits at 100 and each next one follows at the previous one's x plus its
            // width.
            if (lastMeasuredWidth != textWidth) {
                lastMeasuredWidth = textWidth;

                rootSprite.setSize(textWidth - paddingLeft - paddingRight, textHeight);

                rootSprite.setAnchor(0.5f, 0.5f);
                rootSprite.setPos(textWidth / 2, textHeight / 2);

                float startX = (textWidth - getCompoundPaddingLeft() - getPaddingLeft() - totalWidth) / 2.0f;
                float baseline = getBaseline();

                for (Segment segment : segments) {
                    segment.sprite.setPosX(startX);
                    startX += segment.sprite.getWidth();
                    segment.sprite.setPosY(baseline);
                }
            }
        }
    }


    /**
     * rootSprite is non-null whenever segments exist, because animateText only creates segments
     * after ensureRootSprite.
     */
    public void recycleSegments() {
        for (Segment segment : segments) {
            segment.sprite.recycle();
            rootSprite.removeChild(segment.sprite);
        }
        segments.clear();
    }

    /**
     * Sets text the plain TextView way and leaves morphing mode, so onDraw stops drawing sprites;
     * the segments stay in place for the next animateText.
     */
    public void setText2(CharSequence text) {
        super.setText(text);
        morphing = false;
    }

    /**
     * Moves into morphing mode and animates from the current segments to the new text: matching
     * pieces slide to new positions, new pieces grow and fade in, and leftover pieces shrink and
     * fade out. Layout uses the current measured size, so the view must already be measured.
     */
    public void animateText(boolean forceRtl, CharSequence text, Typeface typeface) {
        morphing = true;

        setText(text);

        boolean rtl = false;

        if (text != null) {
            rtl = containsRtl(text.toString());
            if (forceRtl) {
                rtl = true;
            }
        }

        ensureRootSprite();

        int textWidth = getMeasuredWidth();
        int textHeight = getMeasuredHeight();

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // The root spans the content width and the full height and is positioned by its centre.
        rootSprite.setSize(textWidth - paddingLeft - paddingRight, textHeight);

        rootSprite.setAnchor(0.5f, 0.5f);
        rootSprite.setPos(textWidth / 2, textHeight / 2);

        mPaint.setTextSize(baseTextSize);
        mPaint.setTypeface(typeface);
        final int color = getCurrentTextColor();
        mPaint.setColor(color);

        this.mText = text;
        this.totalWidth = 0;

        // A null text clears totalWidth but leaves the old segments and their sprites as they
        // were.
        if (mText == null) return;

        // Old segments become candidates for reuse; whatever is still in old after matching is
        // animated out.
        ArrayList<Segment> old = new ArrayList<>(segments);
        segments.clear();

        Pattern pattern = rtl ? ANY_CHARS_PATTERN : GRAPHEME_PATTERN;
        Matcher newMatcher = pattern.matcher(text);
        // last segment that was reused from the previous text
        Segment lastSegment = null;

        while (newMatcher.find()) {
            CharSequence text2 = newMatcher.group();

            Segment segment = null;

            int i = 0;
            // Takes the first old segment whose text equals this piece, so repeated letters are
            // reused from left to right. Each old segment passed on the way has its running
            // animation cancelled and its alpha and scale reset, so a reused sprite starts from a
            // settled state.
            while (i < old.size()) {
                Segment segment1 = old.get(i);

                if (segment1.animator != null) {
                    segment1.animator.cancel();
                    segment1.animator = null;
                    segment1.sprite.setAlpha(255);
                    segment1.sprite.setScale(1f);
                }

                if (TextUtils.equals(segment1.text, text2)) {
                    segment = segment1;
                    // lastSegment ends as the most recently reused segment; the removal pass
                    // shifts leftover pieces to its right.
                    lastSegment = segment1;
                    old.remove(i);
                    break;
                }

                i++;
            }


            if (segment == null) {
                segment = new Segment();
                segment.text = text2;

                TextElement textLayer = new TextElement();
                // Anchored at bottom centre, so its y is the text baseline.
                textLayer.setAnchor(0.5f, 1f);
                rootSprite.addChild(textLayer);
                textLayer.setText(text2);
                segment.sprite = textLayer;
                // -123 marks a sprite that has not been placed yet
                textLayer.setPosY(-123);

                // Set for correct measuring segments.
                if (rtl) {
                    textLayer.setPos((rootSprite.getWidth() - textLayer.getWidth()) / 2f, getBaseline());
                }
            }
            // Reused sprites also take the current text colour.
            segment.sprite.setColor(color);

            totalWidth += segment.sprite.getWidth();

            segments.add(segment);
        }

        // Right-to-left text has no animation: leftover segments are detached at once and new ones
        // were already placed.
        if (rtl) {
            for (Segment segment : old) {
                segment.sprite.detach();
            }
            return;
        }

        // Left edge of a row totalWidth wide, centred in the content; a measured width of 300,
        // zero left paddings and totalWidth 120 give startX 90.
        float startX = (textWidth - getCompoundPaddingLeft() - getPaddingLeft() - totalWidth) / 2.0f;
        float baseline = getBaseline();
        int duration = 250;

        // animate new added
        float prevSpriteX2 = 0; // sprite's x - segment's x
        long newChangedDuration = 0;
        int i = 0;
        int size = segments.size();
        for (Segment segment : segments) {

            // 1-based position divided by the segment count; the 2nd of 4 segments gets 0.5.
            float fraction = ++i * 1f / (size * 1f);

            AnimLayer sprite = segment.sprite;

            float fromY = sprite.getY();

            // A sprite still at the sentinel y was created in this call.
            if (fromY == -123) {
                sprite.setScale(0f);

                // New sprites scale from 0 to full size by their fraction of the 250 ms and then
                // hold, so growth is staggered from left to right: with 4 segments the first is
                // full size at 62.5 ms and the last at 250 ms. The end keyframe is left out when
                // fraction is already 1.
                Keyframe segmentScaleKeyframeStart = Keyframe.ofFloat(0f, 0f);
                Keyframe segmentScaleKeyframeMid = Keyframe.ofFloat(fraction, 1f);
                Keyframe segmentScaleKeyframeEnd = fraction == 1f ? null : Keyframe.ofFloat(1f, 1f);

                PropertyValuesHolder alphaStart = PropertyValuesHolder.ofKeyframe("alpha",
                        Keyframe.ofInt(0f, 0),
                        Keyframe.ofInt(1f, 255));
                PropertyValuesHolder segmentScaleHolder = PropertyValuesHolder.ofKeyframe("scale",
                        fraction == 1f ? new Keyframe[]{segmentScaleKeyframeStart, segmentScaleKeyframeMid}
                                : new Keyframe[]{segmentScaleKeyframeStart, segmentScaleKeyframeMid, segmentScaleKeyframeEnd});

                PropertyValuesHolder intermediateHolder = null;
                // After a reused sprite has started sliding, later new sprites start at the same
                // offset and slide in with it instead of appearing at their final x.
                if (prevSpriteX2 != 0) {
                    intermediateHolder = PropertyValuesHolder.ofKeyframe("posX",
                            Keyframe.ofFloat(0f, startX + prevSpriteX2),
                            Keyframe.ofFloat(1f, startX));
                    sprite.setPosY(baseline);
                } else {
                    sprite.setPos(startX, baseline);
                }

                PropertyValuesHolder[] a = intermediateHolder == null ? new PropertyValuesHolder[]{alphaStart, segmentScaleHolder} :
                        new PropertyValuesHolder[]{alphaStart, segmentScaleHolder, intermediateHolder};
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, a);

                segment.animator = animator;

                animator.setInterpolator(mInterpolator);
                animator.setDuration(duration);
                animator.start();

                if (newChangedDuration < duration) newChangedDuration = duration;

            } else {
                // A reused sprite is animated only if its x changes; segment.x records the target
                // x, which the removal pass compares with the sprite's current x.
                if (sprite.getX() != startX) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sprite, "posX", new float[]{sprite.getX(), startX});

                    objectAnimator.setDuration(duration);
                    segment.animator = objectAnimator;

                    objectAnimator.setInterpolator(mInterpolator);
                    objectAnimator.start();

                    if (newChangedDuration < duration) newChangedDuration = duration;

                    sprite.setPosY(baseline);

                    // The reused sprite's offset from its target, read just after its animator
                    // starts.
                    prevSpriteX2 = sprite.getX() - startX;
                }
                segment.x = startX;
            }
            startX += sprite.getWidth();
        }


        // animate removing
        float additionalXForNotRemoved = 0;
        // Each leftover segment fades out over 375 ms and shrinks to a scale that drops by 1/n per
        // segment, reached at that same fraction of the time: with 3 removed the targets are 1,
        // 2/3 and 1/3. Both branches of the fraction calculation give this sequence, since
        // startRemovedSplit becomes 0 whenever lastSegment is set.
        int numRemoved = old.size();
        i = 0;
        int startRemovedSplit = -1;
        int countNewInserted = -1;
        for (Segment segment : old) {

            PropertyValuesHolder intermediateHolder = null;

            AnimLayer sprite = segment.sprite;

            if (lastSegment != null) {
                // Leftover sprites to the right of the last reused sprite slide by the distance
                // that sprite moves, less the width already freed by earlier leftovers shrinking.
                if (sprite.getX() > lastSegment.sprite.getX()) {
                    float delta = lastSegment.x - lastSegment.sprite.getX();
                    if (delta != 0) {
                        intermediateHolder = PropertyValuesHolder.ofKeyframe("posX",
                                Keyframe.ofFloat(0f, sprite.getX()),
                                Keyframe.ofFloat(1f, sprite.getX() + delta - additionalXForNotRemoved));
                    }
                }
                if (countNewInserted < 0) startRemovedSplit = i;
                countNewInserted++;
            }

            float fraction;
            if (countNewInserted >= 0) {
                int numForLast = numRemoved - startRemovedSplit;

                fraction = (numForLast - countNewInserted) * 1f / (numForLast * 1f);
            } else {
                fraction = (numRemoved - i++) * 1f / (numRemoved * 1f);
            }
            if (fraction > 1f) {
                fraction = 1f;
            }

            // Width given up by this sprite's shrink, summed so later leftovers slide less; a 30
            // px sprite shrinking to 2/3 adds 10.
            additionalXForNotRemoved += (sprite.getWidth() - sprite.getWidth() * fraction);

            Keyframe segmentScaleKeyframeStart = Keyframe.ofFloat(0f, 1f);
            Keyframe segmentScaleKeyframeMid = Keyframe.ofFloat(fraction, fraction);
            Keyframe segmentScaleKeyframeEnd = fraction == 1f ? null : Keyframe.ofFloat(1f, fraction);

            PropertyValuesHolder alphaStart = PropertyValuesHolder.ofKeyframe("alpha", Keyframe.ofInt(0f, 255), Keyframe.ofInt(1f, 0));
            PropertyValuesHolder segmentScaleHolder = PropertyValuesHolder.ofKeyframe("scale",
                    fraction == 1f ? new Keyframe[]{segmentScaleKeyframeStart, segmentScaleKeyframeMid}
                            : new Keyframe[]{segmentScaleKeyframeStart, segmentScaleKeyframeMid, segmentScaleKeyframeEnd});
            PropertyValuesHolder[] a = intermediateHolder == null ? new PropertyValuesHolder[]{alphaStart, segmentScaleHolder} :
                    new PropertyValuesHolder[]{alphaStart, segmentScaleHolder, intermediateHolder};

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, a);

            segment.animator = animator;

            duration = 375;
            animator.setDuration(duration);

            if (newChangedDuration < duration) newChangedDuration = duration;


            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A leftover sprite leaves the root only when its animation ends; a cancelled
                    // one stays attached.
                    sprite.detach();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.setInterpolator(mInterpolator);
            animator.start();
        }
        // Runs for the longest duration started above, 375 ms if anything was removed and 250 ms
        // otherwise; nothing starts when no sprite appeared, moved or vanished.
        if (newChangedDuration > 0) {
            ValueAnimator invAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(newChangedDuration);
            invAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setInv((float) animation.getAnimatedValue());
                }
            });
            invAnimator.start();
        }
    }


    // Fake method just for redrawing
    @NeededForReflection
    void setInv(float f) {
        // Called on every frame by the redraw animator's update listener.
        invalidate();
    }


    /**
     * Creates the root layer once, registers it for drawing and gives it the current text scale.
     */
    private void ensureRootSprite() {
        if (rootSprite == null) {
            rootSprite = new AnimLayer();
            addSprite(rootSprite);
            rootSprite.setScaleX(getTextScaleX());
        }
    }

    /**
     * One piece of displayed text with its sprite and its running animator; for a reused piece, x
     * holds the x it is animating to.
     */
    public static class Segment {
        CharSequence text;
        public TextElement sprite;
        public ObjectAnimator animator;
        public float x;
    }

    @Override
    public boolean removeChild(AnimLayer sprite) {
        sprite.setHost(null);
        return sprites.remove(sprite);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        // mPaint can be null only if this runs inside the superclass constructor, before this
        // class's field initializers.
        if (mPaint != null) mPaint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public void onChildAttached(AnimLayer sprite) {

    }

    @Override
    public void onChildDetached(AnimLayer sprite) {

    }
}
