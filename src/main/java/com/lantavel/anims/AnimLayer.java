/*
 * A node in a tree of drawable layers: each layer keeps a position, anchor, scale, rotation,
 * alpha, mirror mode and clip flags, and draw() turns them into a Matrix concatenated onto the
 * canvas before drawing its own content and then its children. Children are kept sorted by zOrder
 * through addChild, which also hands them this layer's Paint and sets this layer as their host.
 * drawChildren shifts the canvas by each child's relX/relY around its draw call. Before building
 * the matrix, draw can copy position and alpha from an anchor layer, re-evaluate compiled
 * expressions for x, y and scale, and push the layer back against its host's bounds.
 */
package com.lantavel.anims;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.android.contacts.test.NeededForReflection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.rate.AppComponents;
import expr.Expression;
import expr.ExpressionSet;
import expr.ParseException;
import expr.Variable;

public class AnimLayer implements AnimHost {
    /**
     * Static, so this one Rect is shared by every layer instance.
     */
    protected static Rect tmpRect = new Rect();

    /**
     * Receives the events passed to fireEvent; registered through setListener.
     */
    public static interface ElementOwner {
        public void onEvent(int type, String name);
    }

    /**
     * All four sides shrink getInnerWidth/getInnerHeight; left and top also shift the canvas
     * before children are drawn, but not before this layer's own content.
     */
    RectF padding = new RectF();

    protected int zOrder = 0;
    protected boolean enabled = true;

    /**
     * Read by draw: 0 flips horizontally, 1 vertically, 3 both; any other value, including the
     * default -1, leaves the content unflipped.
     */
    int mirror = -1;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    protected ElementOwner listener;
    /**
     * Set as the paint colour in draw; when usesTint() is true, -1 means no tint filter is
     * applied.
     */
    public int color = -1;
    /**
     * Applied in draw only when the host is itself an AnimLayer.
     */
    public boolean constrainToHost;
    public float progress = 0;
    /**
     * positionAt returns this same array on every call, so a caller must read the values before
     * the next call.
     */
    protected float[] posBuf = new float[2];
    protected float[] tmpBuf = new float[2];

    /**
     * Anchors are fractions of the layer's size, with 0.5 meaning centre; e.g. width 100 at x 200
     * gives getLeft() = 150.
     */
    protected float anchorX = 0.5f;
    protected float anchorY = 0.5f;
    protected float extraValue1 = 0f;
    protected float offsetX = 0;
    protected float offsetY = 0;

    /**
     * Kept within 0..255 by setAlpha.
     */
    protected int alpha = 0xFF;

    boolean visible = true;
    /**
     * drawChildren translates the canvas by relX/relY around this layer's draw, and the clipToHost
     * rectangle is shrunk by them.
     */
    float relX;
    float padRight;
    float relY;
    float padBottom;
    protected float scale = 1.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;

    private AnimLayer anchor;
    private float anchorOffsetX, anchorOffsetY;
    public boolean followAnchorPos;
    public boolean followAnchorAlpha;
    /**
     * The position last given to setPosX/setPosY; expressions see it as lv, while x/y may be
     * overwritten by expression results each frame.
     */
    private float baseX;
    private float baseY;

    public float getExtraValue1() {
        return extraValue1;
    }

    private boolean clipToScreen;
    boolean clipToHost = false;
    RectF hostClipRect = new RectF();

    public boolean isVisible() {
        return visible;
    }

    AnimHost host;
    String groupName;
    protected DrawingView mainDrawingView;
    protected Paint mPaint;
    public String name;
    /**
     * Last value passed to setScaleY, exposed to the scaleY expression as lv; scaleXValue plays
     * the same role for X.
     */
    private float scaleYValue;
    private float scaleXValue;

    class Hotspot {
        String name;
        boolean consumed = false;
        int type;
        float x;
        float y;
    }

    /**
     * Created lazily by the first addHotspot call; null until then.
     */
    List<Hotspot> hotspots;

    protected float width;
    protected float height;
    protected float x;
    protected float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Returning true makes draw put a MULTIPLY colour filter built from color on the paint while
     * this layer and its children are drawn.
     */
    protected boolean usesTint() {
        return false;
    }

    protected boolean isDrawableBacked() {
        return false;
    }

    protected boolean isBitmapBased() {
        return false;
    }

    /**
     * With drawing off the layer still transforms and draws its children, but not its own content.
     */
    public void setDrawEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Name of the image the layer currently shows, as set by its timeline or setImg.
     */
    protected String imageName;

    public void setSpriteName(String name) {
        this.imageName = name;
    }

    /**
     * Keyframe animators that started on this layer and have not finished yet.
     */
    int activeCount = 0;

    public int getActiveCount() {
        return activeCount;
    }

    /**
     * Whether keyframes set this layer's position. Layers whose position comes from elsewhere
     * return false.
     */
    public boolean hasPosition() {
        return true;
    }

    public float getHalfHeight() {
        return height / 2;
    }

    /**
     * Left edge of the unscaled bounds: x minus the anchor's share of the width.
     */
    public float getLeft() {
        return this.x - this.width * anchorX;
    }

    public float getTop() {
        return this.y - this.height * anchorY;
    }

    public float getShadowRadius() {
        return 0;
    }

    /**
     * Multiplies the given alpha by this layer's alpha, both on a 0..255 scale, truncating; e.g.
     * parent 128 with own 128 gives (128/255)·128 ≈ 64.25, so 64.
     */
    protected int scaleAlpha(int alpha2) {
        return (int) ((alpha2 * 1f / 255) * (this.alpha * 1f));
    }

    protected int combineAlpha(int alpha2) {
        return scaleAlpha(alpha2);
    }

    /**
     * Each of x, y, scaleX and scaleY can have a compiled expression, a variable v holding the
     * current value and a variable lv holding the last explicitly set value.
     */
    private Expression xExpr;
    private Expression yExpr;
    private Variable xVar;
    private Variable yVar;
    private Variable sxVar;
    private Variable syVar;
    private Variable accSxVar;
    private Variable accSyVar;
    private Expression scaleXExpr;
    private Expression scaleYExpr;
    private Variable scaleXVar;
    private Variable scaleYVar;
    private Variable xLastVar;
    private Variable yLastVar;
    private Variable scaleXLastVar;
    private Variable scaleYLastVar;
    private ExpressionSet exprSet;

    /**
     * Scratch holder filled by parseExpr and copied into the matching field trio by the
     * setX/Y/ScaleX/ScaleY setters.
     */
    static class Binding {
        Expression expr;
        Variable var;
        Variable lastVar;

        void reset() {
            expr = null;
            var = null;
            lastVar = null;
        }
    }

    /**
     * Static and shared by every layer, so its contents are only valid between a parseExpr call
     * and the copy that immediately follows it.
     */
    static Binding sharedBinding = new Binding();

    /**
     * Creates the expression set on first use and registers sx, sy, accSx and accSy, which draw
     * refreshes from the parent canvas state before any expression is evaluated.
     */
    public void ensureExprSet() {
        if (exprSet == null) {
            exprSet = new ExpressionSet();
            exprSet.add(sxVar = Variable.named("sx"));
            exprSet.add(syVar = Variable.named("sy"));
            exprSet.add(accSxVar = Variable.named("accSx"));
            exprSet.add(accSyVar = Variable.named("accSy"));
        }
    }

    /**
     * A null or empty string leaves the binding all null, so the calling setter removes any
     * expression; a ParseException is printed and also leaves the binding null.
     */
    private void parseExpr(String string, boolean last) {
        sharedBinding.reset();
        if (TextUtils.isEmpty(string)) {
            return;
        }
        ensureExprSet();
        try {
            sharedBinding.var = Variable.named("v");
            exprSet.add(sharedBinding.var);
            if (last) {
                sharedBinding.lastVar = Variable.named("lv");
                exprSet.add(sharedBinding.lastVar);
            }
            Expression exp = exprSet.compile(string);
            sharedBinding.expr = exp;
        } catch (ParseException e) {
            e.printStackTrace();
            sharedBinding.reset();
        }
    }

    /**
     * At draw time the expression sees v as the current x and lv as the x last set through
     * setPosX; its result replaces x.
     */
    public void setXExpr(String string) {
        parseExpr(string, true);
        xExpr = sharedBinding.expr;
        xVar = sharedBinding.var;
        xLastVar = sharedBinding.lastVar;
    }

    public void setYExpr(String string) {
        parseExpr(string, true);
        yExpr = sharedBinding.expr;
        yVar = sharedBinding.var;
        yLastVar = sharedBinding.lastVar;
    }

    public void setScaleXExpr(final String str) {
        parseExpr(str, true);
        scaleXExpr = sharedBinding.expr;
        scaleXVar = sharedBinding.var;
        scaleXLastVar = sharedBinding.lastVar;
    }

    public void setScaleYExpr(final String str) {
        parseExpr(str, true);
        scaleYExpr = sharedBinding.expr;
        scaleYVar = sharedBinding.var;
        scaleYLastVar = sharedBinding.lastVar;
    }

    /**
     * Added to the position after the pivot shift in draw, and also added by positionAt.
     */
    @NeededForReflection
    public void setOffsetX(float offset) {
        this.offsetX = offset;
    }

    @NeededForReflection
    public void setOffsetY(float offset) {
        this.offsetY = offset;
    }

    @NeededForReflection
    public void setExtraValue1(float offset) {
        this.extraValue1 = offset;
    }

    private RectF drawingRect = new RectF();

    @Override
    public RectF getDrawingRect() {
        return drawingRect;
    }

    /**
     * Forwards up the host chain, so the notice reaches the first host that is not an AnimLayer.
     */
    @Override
    public void onChildAttached(AnimLayer child) {
        if (this.host != null) {
            this.host.onChildAttached(child);
        }
    }

    @Override
    public void onChildDetached(AnimLayer child) {
        if (this.host != null) {
            this.host.onChildDetached(child);
        }
    }

    public AnimHost getHost() {
        return host;
    }

    /**
     * Only tiled layers notify: a non-null new host receives onChildAttached, and clearing the
     * host sends onChildDetached to the old one; swapping one non-null host for another notifies
     * only the new host.
     */
    public void setHost(AnimHost host) {
        if (isTiled()) {
            if (host != null) {
                host.onChildAttached(this);
            } else if (this.host != null) {
                this.host.onChildDetached(this);
            }
        }
        this.host = host;
    }

    /**
     * Both axis setters also overwrite scale, so here it ends equal to the argument.
     */
    @NeededForReflection
    public void setScale(float scale) {
        this.scale = scale;
        setScaleX(this.scale);
        setScaleY(this.scale);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Also overwrites scale, which hitTest reads; e.g. setScaleX(2) then setScaleY(3) leaves
     * getScale() at 3.
     */
    @NeededForReflection
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        this.scale = scaleX;
        this.scaleXValue = scaleX;
    }

    @NeededForReflection
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        this.scale = scaleY;
        this.scaleYValue = scaleY;
    }

    @NeededForReflection
    public void setAnchor(float x, float y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    @NeededForReflection
    public void setWidth(float width) {
        this.width = width;
    }

    @NeededForReflection
    public void setHeight(float height) {
        this.height = height;
    }

    @NeededForReflection
    public void setPos(float x, float y) {
        setPosX(x);
        setPosY(y);
    }

    /**
     * Also records baseX, the value expressions read as lv.
     */
    @NeededForReflection
    public void setPosX(float x) {
        this.x = x;
        this.baseX = x;
    }

    @NeededForReflection
    public void setPosY(float y) {
        this.y = y;
        this.baseY = y;
    }

    @NeededForReflection
    public void setProgress(float x) {
        this.progress = x;
    }

    @NeededForReflection
    public void setRotate(float rotate) {
        this.rotation = rotate;
    }

    protected float rotation;

    /**
     * Out-of-range values are clamped, e.g. 300 becomes 255 and -5 becomes 0.
     */
    @NeededForReflection
    public void setAlpha(int alpha) {
        if (alpha > 255) {
            alpha = 255;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Multiplied into scaleX/scaleY when the matrix is built, and divides the width when the pivot
     * is computed.
     */
    protected float baseScaleX = 1.0f;
    protected float baseScaleY = 1.0f;

    @NeededForReflection
    public void setColor(int color) {
        this.color = color;
    }

    @NeededForReflection
    public void setVisible(boolean value) {
        this.visible = value;
    }

    /**
     * Hides at 0.1 or below and shows only at exactly 1.0; any value in between leaves visibility
     * unchanged, e.g. 0.5 keeps the previous state.
     */
    @NeededForReflection
    public void setVisible(float alpha) {
        if (alpha <= 0.1f) {
            this.visible = false;
        } else if (alpha == 1.0f) {
            this.visible = true;
        }
    }

    @NeededForReflection
    public void setImg(String res) {
    }

    @NeededForReflection
    public void setShadowRadius(float shadowRadius) {
    }

    /**
     * Reused for every draw call and reset at its start.
     */
    Matrix mMatrix = new Matrix();

    /**
     * Requires mPaint to be set through setPaint or addChild. An invisible layer returns
     * immediately, so its children are not drawn either.
     */
    public void draw(Canvas canvas, Paint paint, int parentAlpha, CanvasState parentCanvasState) {
        if (!visible) {
            return;
        }
        // accSx and accSy receive the parent's translateX and translateY.
        if (exprSet != null && parentCanvasState != null) {
            if (sxVar != null) {
                sxVar.setValue(parentCanvasState.scaleX);
            }
            if (syVar != null) {
                syVar.setValue(parentCanvasState.scaleY);
            }
            if (accSxVar != null) {
                accSxVar.setValue(parentCanvasState.translateX);
            }
            if (accSxVar != null) {
                accSyVar.setValue(parentCanvasState.translateY);
            }
        }
        // Position comes from the anchor's positionAt plus the anchor's relX/relY; going through
        // setPos also updates baseX/baseY.
        if (anchor != null) {
            if (followAnchorPos) {
                float[] ps = anchor.positionAt(anchorOffsetX, anchorOffsetY);
                ps[0] += anchor.relX;
                ps[1] += anchor.relY;
                setPos(ps[0], ps[1]);
            }
            if (followAnchorAlpha) {
                setAlpha(anchor.getAlpha());
            }
        }

        int blendAlpha = scaleAlpha(parentAlpha);
        mPaint.setColor(color);
        mPaint.setAlpha(blendAlpha);
        // Exposed through getDrawingRect and used by children that clip to their host; e.g. width
        // 100 with anchorX 0.5 gives left 50 and right 100.
        float xx = anchorX * (this.width);
        float yy = anchorY * (this.height);
        drawingRect.set(xx, yy, this.width, this.height);

        mMatrix.reset();
        // Pivot for scale and rotation, in pre-scale units; e.g. width 100, baseScaleX 2 and
        // anchorX 0.5 give 25.
        float basex = (this.width / baseScaleX * anchorX);
        float basey = (this.height / baseScaleY * anchorY);

        // The flip is applied first and shifted back by the full width or height so the mirrored
        // content stays in the same box before scaling and rotating.
        switch (mirror) {
            case 1:
                mMatrix.postScale(1, -1);
                mMatrix.postTranslate(0, this.height);
                break;
            case 0:
                mMatrix.postScale(-1, 1);
                mMatrix.postTranslate(this.width, 0);
                break;
            case 3:
                mMatrix.postScale(-1, -1);
                mMatrix.postTranslate(this.width, this.height);
                break;
            default:
                break;
        }

        // Results overwrite x, y, scaleX and scaleY, so on the next frame v is the previous result
        // while lv remains the explicitly set value.
        if (xExpr != null && xVar != null) {
            xVar.setValue(x);
            if (xLastVar != null) {
                xLastVar.setValue(baseX);
            }
            x = xExpr.evaluate();
        }
        if (yExpr != null && yVar != null) {
            yVar.setValue(y);
            if (yLastVar != null) {
                yLastVar.setValue(baseY);
            }
            y = yExpr.evaluate();
        }

        if (scaleXExpr != null && scaleXVar != null) {
            scaleXVar.setValue(scaleX);
            if (scaleXLastVar != null) {
                scaleXLastVar.setValue(this.scaleXValue);
            }
            scaleX = scaleXExpr.evaluate();
        }

        if (scaleYExpr != null && scaleYVar != null) {
            scaleYVar.setValue(scaleY);
            if (scaleYLastVar != null) {
                scaleYLastVar.setValue(scaleYValue);
            }
            scaleY = scaleYExpr.evaluate();
        }

        // Keep the scaled layer inside (or covering) the host's bounds
        if (constrainToHost && (this.host instanceof AnimLayer)) {
            AnimLayer host2 = (AnimLayer) this.host;
            // The host's origin is taken as 0,0, so this layer's x/y are treated as coordinates
            // local to the host.
            float hostX = 0;
            float hostY = 0;
            float hostWidth = host2.width + hostX;
            float hostHeight = host2.height + hostY;

            float actualElementWidth = scaleX * this.width;
            float actualElementHeight = scaleY * this.height;

            float l = this.x - anchorX * actualElementWidth;
            float r = l + actualElementWidth;
            float t = this.y - anchorY * actualElementHeight;
            float b = t + actualElementHeight;
            // A layer narrower than the host is pulled back inside it; a wider one is moved so no
            // gap shows at either edge. E.g. host 100 wide, layer 200 wide with anchor 0.5 at x
            // 120: l = 20 > 0, so x becomes 100 and l becomes 0.
            if (host2.width > actualElementWidth) {
                if (l < hostX) {
                    this.x = hostX + anchorX * actualElementWidth;
                } else if (r > hostWidth) {
                    this.x = hostWidth + anchorX * actualElementWidth - actualElementWidth;
                }
            } else {
                if (l > hostX) {
                    this.x = hostX + anchorX * actualElementWidth;
                } else if (r < hostWidth) {
                    this.x = hostWidth + anchorX * actualElementWidth - actualElementWidth;
                }
            }

            if (host2.height > actualElementHeight) {
                if (t < hostY) {
                    this.y = hostY + anchorY * actualElementHeight;
                } else if (b > hostHeight) {
                    this.y = hostHeight + anchorY * actualElementHeight - actualElementHeight;
                }
            } else {
                if (t > hostY) {
                    this.y = hostY + anchorY * actualElementHeight;
                } else if (b < hostHeight) {
                    this.y = hostHeight + anchorY * actualElementHeight - actualElementHeight;
                }
            }
        }

        // Scale then rotate about the pivot, then translate so the pivot lands at x + offsetX, y +
        // offsetY.
        mMatrix.postScale(scaleX * baseScaleX, scaleY * baseScaleY, basex, basey);
        mMatrix.postRotate(rotation, basex, basey);
        float left = this.x + offsetX - basex;
        float top = this.y + offsetY - basey;
        mMatrix.postTranslate(left, top);

        RectF clipRect = null;
        // The host's drawing rectangle, shortened on the right and bottom by this layer's padding
        // and relative offset.
        if (clipToHost && (this.host != null)) {
            hostClipRect.set(this.host.getDrawingRect());
            hostClipRect.right -= padRight + relX;
            hostClipRect.bottom -= padBottom + relY;
            clipRect = hostClipRect;
        }
        // Clips to the unscaled box at left/top, intersected with the host clip when there is one;
        // the rectangle lives in the shared AppComponents.sharedRect.
        if (this.clipToScreen) {
            AppComponents.sharedRect.set(left, top, this.width + left, this.height + top);
            if (clipRect != null) {
                AppComponents.sharedRect.intersect(clipRect);
            }
            clipRect = AppComponents.sharedRect;
        }
        // Two saves: one for the clip and one for the matrix, undone in reverse order below.
        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
        }
        canvas.save();
        canvas.concat(this.mMatrix);

        boolean useTint = false;
        ColorFilter oldColorFilter = mPaint.getColorFilter();
        // The filter is rebuilt only when color changes; tintFilter being null forces creation on
        // first use even though lastTint starts at 0.
        if (usesTint()) {
            if (color != -1) {
                useTint = true;
                if (color != lastTint || tintFilter == null) {
                    lastTint = color;
                    tintFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
                mPaint.setColorFilter(tintFilter);
            }
        }

        // enabled gates only this layer's own content; children are still transformed and drawn.
        if (enabled) {
            drawContent(canvas, mPaint, blendAlpha);
        }

        // This translation applies only to the children and is undone by the restore that pops the
        // matrix.
        if (padding.left != 0 || padding.top != 0) {
            canvas.translate(padding.left, padding.top);
        }
        drawChildren(canvas, mPaint, blendAlpha, parentCanvasState);

        // The tint stays on the paint while children draw, which matters because children given
        // their paint through addChild share this Paint object.
        if (usesTint()) {
            if (useTint) {
                mPaint.setColorFilter(oldColorFilter);
            }
        }
        canvas.restore();

        if (clipRect != null) {
            canvas.restore();
        }

    }

    PorterDuffColorFilter tintFilter = null;
    private int lastTint;

    public void setPaint(Paint paint) {
        this.mPaint = paint;
    }

    final RectF hitRect = new RectF();

    /**
     * Tests only children, each against its scaled, anchored bounds, recursing with the point
     * shifted by the child's x/y; a layer with no children returns false. E.g. a child at x 50,
     * width 20, anchor 0.5, scale 1 spans 40..60, and every child is tested even after a hit.
     */
    public boolean hitTest(float x, float y, final int ttl) {
        if (this.children == null) {
            return false;
        }
        float tx, ty;
        boolean hit = false;
        for (AnimLayer l : this.children) {
            tx = x - l.x;
            ty = y - l.y;
            hitRect.set(l.x - l.width * l.anchorX * l.scale, l.y - l.height * l.anchorY * l.scale, l.x + l.width
                    * (1 - l.anchorX) * l.scale, l.y - l.height * l.anchorY * l.scale + l.height * l.scale);
            if (hitRect.contains(x, y)) {
                if (l.hitTest(tx, ty, ttl)) {
                    hit = true;
                }
            }
        }
        return hit;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getInnerWidth() {
        return getWidth() - padding.left - padding.right;
    }

    public float getInnerHeight() {
        return getHeight() - padding.top - padding.bottom;
    }

    public void setSize(float w, float h) {
        setWidth(w);
        setHeight(h);
    }

    /**
     * The offsets are fractions of the anchor's size handed to positionAt; e.g. 1, 0 follows the
     * anchor's x + width.
     */
    public void setAnchorLayer(AnimLayer layer, float offsetX, float offsetY) {
        this.anchor = layer;
        this.anchorOffsetX = offsetX;
        this.anchorOffsetY = offsetY;
    }

    /**
     * Adds the given fractions of the size to x/y as they are, without subtracting this layer's
     * own anchor, plus the offset; e.g. x 10, width 40, fraction 0.5, offset 0 gives 30.
     */
    protected float[] positionAt(float anchorX2, float anchorY2) {
        posBuf[0] = this.x + anchorX2 * this.width + offsetX;
        posBuf[1] = this.y + anchorY2 * this.height + offsetY;
        return posBuf;
    }

    /**
     * Hotspots are appended in call order; duplicate names are kept.
     */
    public void addHotspot(int type, String name, float x, float y) {
        if (this.hotspots == null) {
            this.hotspots = new LinkedList<Hotspot>();
        }
        Hotspot h = new Hotspot();
        h.name = name;
        h.x = x;
        h.y = y;
        h.type = type;
        this.hotspots.add(h);
    }

    void fireEvent(int type, String name) {
        if (this.listener != null) {
            listener.onEvent(type, name);
        }
    }

    public void setListener(ElementOwner listener) {
        this.listener = listener;
    }

    public void setClipToHost(boolean b) {
        this.clipToHost = b;
    }

    public void setClipToScreen(boolean b) {
        this.clipToScreen = b;
    }

    public void setOffset(float offsetX2, float offsetY2) {
        this.offsetX = offsetX2;
        this.offsetY = offsetY2;
    }

    /**
     * The host's removeChild also clears this layer's host.
     */
    public void detach() {
        if (this.host != null) {
            this.host.removeChild(this);
        }
    }

    public void addChild(AnimLayer child) {
        addChild(child, 0);
    }

    public int getChildCount() {
        if (this.children == null) {
            return 0;
        }
        return this.children.size();
    }

    public List<AnimLayer> getChildren() {
        return this.children;
    }

    /**
     * Inserts after the last child whose zOrder is at most the new one, so equal orders keep
     * insertion order and later ones draw on top. E.g. orders [0,0,2] plus 1 gives [0,0,1,2]; -1
     * goes to index 0.
     */
    public void addChild(AnimLayer element, int zOrder) {
        element.zOrder = zOrder;
        if (this.children == null) {
            this.children = new ArrayList<AnimLayer>();
        }
        element.setPaint(mPaint);
        element.setHost(this);
        for (int i = children.size() - 1; i >= 0; i--) {
            AnimLayer e = children.get(i);
            if (e.zOrder <= zOrder) {
                children.add(i + 1, element);
                return;
            }
        }
        children.add(0, element);
    }

    /**
     * Draws in list order, so higher zOrder draws later and on top; invisible children are skipped
     * without translating.
     */
    public void drawChildren(Canvas cv, Paint paint, int parentAlpha, CanvasState parentCanvasState) {
        if (this.children == null) {
            return;
        }

        AnimLayer child;
        for (int j = 0; j < this.children.size(); j++) {
            child = this.children.get(j);
            if (!child.visible) {
                continue;
            }
            cv.translate(child.relX, child.relY);
            child.draw(cv, paint, parentAlpha, parentCanvasState);
            cv.translate(-child.relX, -child.relY);
        }
    }

    protected void drawContent(Canvas cv, Paint paint, int alpha) {

    }

    List<AnimLayer> children = null;

    @Override
    public boolean removeChild(AnimLayer animElement) {
        // The host is cleared before removal, even when the layer is not in the list.
        animElement.setHost(null);
        return this.children.remove(animElement);
    }

    int childGeneration = 0;

    public void removeAllChildren() {
        clearChildren();
    }

    /**
     * Each child's host is cleared first, so tiled children notify this layer's host; the list
     * itself is kept for reuse.
     */
    public void clearChildren() {
        if (this.children != null) {
            for (AnimLayer child : this.children) {
                child.setHost(null);
            }
            this.children.clear();
        }
        this.childGeneration = 0;
    }

    public void setGroupName(String n) {
        groupName = n;
    }

    public void setDrawingView(DrawingView mainDrawingView) {
        this.mainDrawingView = mainDrawingView;
    }

    /**
     * Recurses through the whole subtree and drops the list; the host field is cleared directly,
     * so no detach notice is sent.
     */
    public void recycle() {
        if (this.children != null) {
            for (AnimLayer child : this.children) {
                child.recycle();
            }
            this.children.clear();
            this.children = null;
        }
        this.host = null;
    }

    /**
     * When true, setHost sends attach and detach notices to the host.
     */
    public boolean isTiled() {
        return false;
    }
}
