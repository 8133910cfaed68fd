/*
 * Draws a rounded rectangle background with an optional stroke ring and either an outer or an
 * inner shadow, chosen by BorderStyle. Geometry is computed only when bounds or style change:
 * onBoundsChange copies the bounds, and applyStyle derives the outer, inner and clip rectangles,
 * the clip path and the padding, which draw and drawBody then only read. setSolid, setInnerFilled
 * and setUseStrokeOffset change flags only, so their effect on geometry appears after the next
 * applyStyle or bounds change. The pressed state replaces the body's alpha.
 */
package app.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedBorderDrawable extends Drawable {
    /**
     * Shared by all instances; CLEAR erases the pixels under the drawn shape and is how the body
     * or the ring interior gets cut out.
     */
    private static final PorterDuffXfermode xfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final PorterDuffXfermode xfermodeMultiply = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    /**
     * Rounded outline built from clipRect by applyStyle; draw clips to it only for the Inner
     * style, so the inner shadow stays inside the border.
     */
    private final Path path;
    /**
     * Drawable bounds in pixels, copied in updateBounds; every other rectangle is derived from it
     * in applyStyle.
     */
    private final RectF bounds;
    private final RectF outerRect;
    private final RectF innerRect;
    private final RectF clipRect;
    private final Paint mPaint;
    /**
     * Color of the outer shape or ring when solid; setFillColor overwrites it.
     */
    private int primaryColor = 0xff9e9e9e;
    /**
     * Color of the interior when solid, or of the whole shape when not solid; setFillColor keeps
     * it fully opaque.
     */
    private int fillColor = 0xffffffff;
    private int lastFillColor;
    float cornerRadius;
    /**
     * Padding reported on every side by getPadding; applyStyle resets it to 0, and only Outline
     * and InOut make it nonzero.
     */
    private float paddingInset = 0;
    /**
     * When false, getPadding defers to the Drawable default instead of paddingInset.
     */
    private boolean hasCustomPadding = true;

    /**
     * Stroke width in pixels, converted from 2 dp in the constructor; it is the ring thickness
     * between outerRect and innerRect.
     */
    float mStrokeWidth;
    private float shadowSpread;
    BorderStyle style = BorderStyle.None;

    /**
     * When solid, adds the stroke width to the Outline and InOut padding, so content sits inside
     * the ring as well as the shadow.
     */
    private boolean useStrokeOffset = true;
    /**
     * Solid draws a primaryColor ring around a fillColor interior; not solid draws a single
     * fillColor shape.
     */
    private boolean solid = true;
    /**
     * Chooses whether the area inside the ring is painted with fillColor or erased.
     */
    private boolean innerFilled = true;
    /**
     * Blur radius in pixels, converted from 3 dp; Outline and InOut shrink outerRect by it so the
     * shadow fits inside bounds.
     */
    float shadowRadius;
    int shadowColor;
    /**
     * Set through setAlpha and applied as the layer alpha in drawBody.
     */
    private int mAlpha = 255;
    /**
     * Scratch rectangle for the Inner shadow stroke, reused so draw does not allocate.
     */
    RectF strokeRect;
    /**
     * Mirrors android.R.attr.state_pressed as last seen by onStateChange.
     */
    boolean pressed;

    public RoundedBorderDrawable(Context context){
     path = new Path();
        bounds = new RectF();
        outerRect = new RectF();
        innerRect = new RectF();
        clipRect = new RectF();
        mPaint = new Paint();
        cornerRadius = 1;
        shadowRadius = 3;
        mStrokeWidth = 2;
        shadowColor = 0xff555555;
        strokeRect = new RectF();
        pressed = false;

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Converts the 1 dp default to pixels; the stroke and shadow defaults below are converted
        // the same way.
        setCornerRadiusDp(context, cornerRadius);
        mStrokeWidth = PrefUtils.dpToPxFloat(context,mStrokeWidth);
        shadowRadius = PrefUtils.dpToPxFloat(context,shadowRadius);
    }

    public void setUseStrokeOffset(boolean offset){
        useStrokeOffset = offset;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadiusDp(Context context, float radiusDp){
        cornerRadius = PrefUtils.dpToPxFloat(context,radiusDp);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Recomputes outerRect, innerRect, clipRect, path and paddingInset from bounds, starting from
     * zero padding each time. It must run again after bounds or flags change. For Outline with
     * bounds 0..100, shadowRadius 6 and mStrokeWidth 4, outerRect becomes 6..94 and clipRect
     * becomes 7..93, because the clip is inset by 4 + 3.
     */
    public void applyStyle(BorderStyle style) {
        this.style = style;
        Path.FillType fill = Path.FillType.WINDING;
        outerRect.set(bounds);
        clipRect.set(bounds);

        float extraCorners = 0;
        paddingInset = 0;
        shadowSpread = 0;
        switch (this.style) {
            case None:
                outerRect.set(bounds);
                innerRect.set(bounds);
                // Solid leaves a ring one stroke wide between outerRect and innerRect.
                if (solid) {
                    innerRect.left += mStrokeWidth;
                    innerRect.top += mStrokeWidth;
                    innerRect.right -= mStrokeWidth;
                    innerRect.bottom -= mStrokeWidth;
                }
                break;
            // Insetting clipRect by the stroke keeps the inner shadow inside the ring. The corner
            // radius shrinks by half a stroke so the clip follows the smaller inner curve.
            case Inner:

                fill = Path.FillType.WINDING;
                int col = shadowColor;
                shadowSpread = 1 * shadowRadius;

                outerRect.set(bounds);
                innerRect.set(bounds);
                if (solid) {
                    innerRect.left += mStrokeWidth;
                    innerRect.top += mStrokeWidth;
                    innerRect.right -= mStrokeWidth;
                    innerRect.bottom -= mStrokeWidth;

                    clipRect.left += 1 * mStrokeWidth;
                    clipRect.top += 1 * mStrokeWidth;
                    clipRect.right -= 1 * mStrokeWidth;
                    clipRect.bottom -= 1 * mStrokeWidth;

                    extraCorners -= 0.5f * mStrokeWidth;
                }
                break;
            case InOut:
            case Outline:

                // outerRect shrinks by the shadow radius on each side, so the outer shadow drawn
                // around it stays within bounds.
                fill = Path.FillType.INVERSE_WINDING;
                outerRect.left = bounds.left + 0 * mStrokeWidth + 1 * shadowRadius;
                outerRect.top = bounds.top + 0 * mStrokeWidth + 1 * shadowRadius;
                outerRect.right = bounds.right - 0 * mStrokeWidth - 1 * shadowRadius;
                outerRect.bottom = bounds.bottom - 0 * mStrokeWidth - 1 * shadowRadius;

                clipRect.left = bounds.left + (1 * mStrokeWidth + 0.5f * shadowRadius);
                clipRect.top = bounds.top + (1 * mStrokeWidth + 0.5f * shadowRadius);
                clipRect.right = bounds.right - (1 * mStrokeWidth + 0.5f * shadowRadius);
                clipRect.bottom = bounds.bottom - (1 * mStrokeWidth + 0.5f * shadowRadius);

                innerRect.set(outerRect);
                if (!innerFilled) {
                    innerRect.left += 1 * mStrokeWidth;
                    innerRect.top += 1 * mStrokeWidth;
                    innerRect.right -= 1 * mStrokeWidth;
                    innerRect.bottom -= 1 * mStrokeWidth;
                }

                // Not solid: clipRect grows back by one stroke and innerRect by half a stroke, and
                // the padding covers only the shadow.
                if (!solid) {
                    clipRect.left -= 1 * mStrokeWidth;
                    clipRect.top -= 1 * mStrokeWidth;
                    clipRect.right += 1 * mStrokeWidth;
                    clipRect.bottom += 1 * mStrokeWidth;

                    innerRect.left -= 0.5f * mStrokeWidth;
                    innerRect.top -= 0.5f * mStrokeWidth;
                    innerRect.right += 0.5f * mStrokeWidth;
                    innerRect.bottom += 0.5f * mStrokeWidth;

                    paddingInset = 1 * shadowRadius;
                } else {
                    // Solid: the padding is shadow plus stroke, for example 6 + 4 = 10 px.
                    // innerRect ends one stroke inside outerRect, whichever innerFilled branch
                    // ran.
                    paddingInset = 1 * shadowRadius;
                    if(useStrokeOffset)
                        paddingInset += mStrokeWidth;

                    if (innerFilled) {
                        innerRect.left += 1 * mStrokeWidth;
                        innerRect.top += 1 * mStrokeWidth;
                        innerRect.right -= 1 * mStrokeWidth;
                        innerRect.bottom -= 1 * mStrokeWidth;
                    }
                }

                col = shadowColor;
                // InOut keeps Outline's rectangles but clips to the full bounds.
                if (this.style == BorderStyle.InOut) {
                    clipRect.set(bounds);
                }
                break;
        }
        // Keeps the radius from going negative. A 1 px radius with a 4 px stroke gives 1 - 2 = -1,
        // so the reduction is dropped and the radius stays 1.
        if(cornerRadius + extraCorners < 0)
            extraCorners = 0;
        path.reset();
        path.addRoundRect(clipRect, cornerRadius + extraCorners, cornerRadius + extraCorners, Path.Direction.CCW);
        // INVERSE_WINDING makes the Outline and InOut path cover everything outside the rounded
        // clip rectangle.
        path.setFillType(fill);
    }


    @Override
    public boolean getPadding(Rect padding) {
        if(!hasCustomPadding){
            return super.getPadding(padding);
        }
        // Truncates to whole pixels, so 10.5 px reports 10 on each side.
        padding.set((int)paddingInset, (int)paddingInset, (int)paddingInset, (int)paddingInset);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn only when the shape is neither solid nor inner-filled and the style is
        // None.
        if(solid || innerFilled || style!= BorderStyle.None) {
            int alpha = mAlpha;
            // Pressed replaces the alpha rather than just lowering it. 255 minus 50 is 205, which
            // is outside the 20 threshold, so 50 is used; only a stored alpha from 31 to 69 gives
            // 128.
            if (pressed) {
                alpha -= 50;
                if (Math.abs(alpha) < 20) {
                    alpha = 128;
                }else{
                    alpha = 50;
                }
            }

            // The paint is shared across branches, so its alpha and transfer mode are reset before
            // each draw.
            mPaint.setAlpha(255);
            mPaint.setXfermode(null);
            // Paints outerRect with a shadow layer, then redraws it in CLEAR mode to erase those
            // pixels, before drawBody paints the body again at the pressed-aware alpha.
            if (style == BorderStyle.Outline) {

                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
                mPaint.setStrokeWidth(mStrokeWidth);
                if (solid)
                    mPaint.setColor(primaryColor);
                else
                    mPaint.setColor(fillColor);


                mPaint.setXfermode(null);
                canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, mPaint);


                mPaint.setXfermode(xfermodeClear);
                canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, mPaint);

                 mPaint.setXfermode(null);
                drawBody(canvas, alpha);
            } else if (style == BorderStyle.Inner) {
                // The body goes first, then a thick stroke with a shadow, clipped to path so only
                // the part inside the ring shows. With a 4 px stroke and a 6 px shadow, w is 10
                // and strokeRect grows by 5, so the stroke spans from 10 px outside bounds up to
                // the edge. Solid moves it 4 px in, to cover -6..4, so its shadow spills past the
                // 4 px clip inset.
                drawBody(canvas, alpha);
                mPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
                float w = mStrokeWidth + shadowRadius;
                strokeRect.set(bounds);
                strokeRect.left -= 0.5f * w;
                strokeRect.top -= 0.5f * w;
                strokeRect.right += 0.5f * w;
                strokeRect.bottom += 0.5f * w;
                if (solid) {
                    strokeRect.left += mStrokeWidth;
                    strokeRect.top += mStrokeWidth;
                    strokeRect.right -= mStrokeWidth;
                    strokeRect.bottom -= mStrokeWidth;
                }
                mPaint.setStrokeWidth(w);
                if (solid)
                    mPaint.setColor(primaryColor);
                else
                    mPaint.setColor(fillColor);
                mPaint.setStyle(Paint.Style.STROKE);
                // setColor also sets the paint alpha, so the alpha is forced back to opaque after
                // the color is chosen.
                mPaint.setAlpha(255);
                // save and restore limit the clip to this one stroke.
                canvas.save();
                canvas.clipPath(path);
                canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, mPaint);
                canvas.restore();
            } else {
                drawBody(canvas, alpha);
            }
        }
    }

    /**
     * Draws into an offscreen layer with the given alpha, so the CLEAR draws below erase only this
     * layer and not what lies under the drawable. The whole body then fades as one.
     */
    private void drawBody(Canvas canvas, int alpha){
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShadowLayer(0, 0, 0, 0);
        mPaint.setStrokeWidth(mStrokeWidth);
        if (solid)
            mPaint.setColor(primaryColor);
        else
            mPaint.setColor(fillColor);

        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, mPaint);

        // Solid either paints the interior with fillColor over the outer shape or erases it,
        // leaving a ring one stroke wide.
        if (solid) {
            mPaint.setShadowLayer(0, 0, 0, 0);
            if (innerFilled) {
                mPaint.setColor(fillColor);
                canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, mPaint);
            } else {

                mPaint.setXfermode(xfermodeClear);
                canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, mPaint);
                mPaint.setXfermode(null);
            }
        } else if (!innerFilled) {

            // Not solid and not inner-filled: the whole outer shape is erased within the layer, so
            // the body adds nothing.
            mPaint.setXfermode(xfermodeClear);
            canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, mPaint);
            mPaint.setXfermode(null);
        }
        canvas.restore();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void setAlpha(int alpha) {
        // Stored only; it takes effect in draw through the layer alpha.
        this.mAlpha = alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Every bounds change rebuilds all geometry through applyStyle.
        updateBounds(bounds);
    }

    private void updateBounds(Rect bounds) {
        mPaint.setStrokeWidth(mStrokeWidth);
        this.bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        applyStyle(style);
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        this.lastFillColor = primaryColor;
        this.lastFillColor = this.primaryColor;
    }
    public void setFillColor(int fillColor) {
        // Forces the fill to be opaque, so 0x80123456 becomes 0xff123456. It then replaces
        // primaryColor with ColorUtil.scaleColor of the fill at 0.9, so setPrimaryColor must be
        // called afterwards to keep a custom ring color.
        this.fillColor = (0xff << 24) | (fillColor & 0xffffff);
        setPrimaryColor(ColorUtil.scaleColor(this.fillColor, 0.9f));
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public void setInnerFilled(boolean innerFilled) {
        this.innerFilled = innerFilled;
    }


    /**
     * Maps a numeric code: 0 is None, 1 is Outline and 2 is Inner, all solid; 3 to 5 give the same
     * styles in that order, not solid. Any other code falls back to solid None. innerFilled is
     * always reset to true, and both flags are set before applyStyle so the geometry uses them.
     */
    public void setStyle(int glowStyle) {
        BorderStyle cardStyle = BorderStyle.None;
        boolean shouldFill = true;
        switch (glowStyle) {
            case 0:
                cardStyle = BorderStyle.None;
                shouldFill = true;
                break;
            case 1:
                cardStyle = BorderStyle.Outline;
                shouldFill = true;
                break;
            case 2:
                cardStyle = BorderStyle.Inner;
                shouldFill = true;
                break;
            case 3:
                cardStyle = BorderStyle.Outline;
                shouldFill = false;
                break;
            case 4:
                cardStyle = BorderStyle.Inner;
                shouldFill = false;
                break;
            case 5:
                cardStyle = BorderStyle.None;
                shouldFill = false;
                break;
        }
        setInnerFilled(true);
        setSolid(shouldFill);
        applyStyle(cardStyle);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns true when pressed changes, so the drawable is redrawn with the new alpha.
        boolean wasPressed = pressed;
        pressed = false;
        for (int val : state) {
            if (val == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        return super.onStateChange(state) || wasPressed != pressed;
    }

    @Override
    public boolean setState(int[] stateSet) {
        return super.setState(stateSet);
    }

    public enum BorderStyle {
        /**
         * InOut is reached only by calling applyStyle directly; draw gives it just the body, using
         * Outline's geometry.
         */
        None, Outline, Inner, InOut
    }
}
