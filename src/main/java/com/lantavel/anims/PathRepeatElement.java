/*
 * Renders a bitmap as a ribbon along a Path. A BitmapShader paint fills a triangle strip whose
 * vertex pairs sit on either side of the path; texture x follows distance along the strip and
 * texture y spans the bitmap height. setProgress moves the strip's end along the path. draw moves
 * the layer's scale into local fields and sets it to 1 on the superclass while the superclass
 * draws, and drawContent renders into a canvas acquired from the CanvasState. Corner distances
 * given to setPositions get mitred joins, and hotspots near the strip's start or end fire events.
 */
package com.lantavel.anims;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;

import java.util.List;

public class PathRepeatElement extends AnimLayer {

    final Bitmap mBitmap;
    final Path path;
    Paint shaderPaint;
    PathMeasure pathMeasure;
    float pathLength;
    float tileLength;
    float bitmapWidth;
    float bitmapHeight;
    float progressDistance;
    float segmentLength = 0;
    float stepLength = 0;
    /**
     * default segment count
     */
    int segmentCount = 10;
    private int vertexCount;
    Matrix mMatrix = new Matrix();
    float[] pos = new float[2];
    float[] tan = new float[2];
    float scaledHeight = 0;

    float scaleX = 1.0f;
    float scaleY = 1.0f;
    Canvas shaderCanvas;

    Paint startDotPaint;
    Paint endDotPaint;
    Paint vertexDotPaint;

    /**
     * With tile set, the strip spans the whole path; otherwise it is one bitmap width long.
     * segmentLength divides that length into segmentCount equal steps, so a 100px bitmap with 10
     * segments steps 10 units at a time. A count of zero or less keeps the default of 10.
     */
    public PathRepeatElement(Bitmap bitmap, Path path, int segmentCount, Paint paint, boolean tile) {
        this.mBitmap = bitmap;
        this.path = path;
        this.bitmapWidth = this.mBitmap.getWidth();
        this.bitmapHeight = this.mBitmap.getHeight();
        this.pathMeasure = new PathMeasure(this.path, false);
        this.pathLength = pathMeasure.getLength();

        if (tile) {
            this.tileLength = pathLength;
        } else {
            this.tileLength = bitmapWidth;
        }
        this.shaderPaint = paint;
        if (this.shaderPaint == null) {
            this.shaderPaint = new Paint();
            this.shaderPaint.setAntiAlias(true);
            this.shaderPaint.setDither(true);
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderPaint.setShader(shader);

        if (segmentCount > 0) {
            this.segmentCount = segmentCount;
        }
        this.segmentLength = tileLength / (this.segmentCount * 1f);
        this.vertexCount = (this.segmentCount + 1) * 2;

        this.progressDistance = tileLength + 0f;
        width = tileLength;
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        // The strip end runs from one scaled bitmap width up to the path length. For example, path
        // 1000, bitmap 100, scaleX 1 and progress 50 give 100 + 900 × 0.5 = 550.
        progressDistance = bitmapWidth * scaleX + (pathLength - bitmapWidth * scaleX) * (progress / 100f);
    }

    @Override
    public boolean isTiled() {
        return true;
    }

    @Override
    protected float[] positionAt(float percent, float v) {
        // Maps a fraction of the visible width to a path distance that ends at progressDistance.
        // The point is written into the shared posBuf, so each call overwrites the result of the
        // previous one.
        float expected = (progressDistance - width * scaleX) + percent * width * scaleX;
        this.pathMeasure.getPosTan(expected, posBuf, null);
        return posBuf;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int level, CanvasState state) {
        // The superclass scale is cached here and forced to 1 during super.draw, so the layer
        // transform does not scale the strip. Instead, scaleX lengthens the steps and scaledHeight
        // thickens the ribbon. shaderCanvas is set before super.draw, because drawContent draws
        // nothing while it is null.
        this.scaleX = super.scaleX;
        this.scaleY = super.scaleY;
        this.scaledHeight = scaleY * bitmapHeight;
        super.scaleX = 1.0f;
        super.scaleY = 1.0f;
        shaderCanvas = state.acquireCanvas();
        super.draw(canvas, paint, level, state);
        super.scaleX = scaleX;
        super.scaleY = scaleY;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint, int level) {
        this.shaderPaint.setColor(mPaint.getColor());
        this.stepLength = segmentLength * scaleX;
        if (shaderCanvas != null) {
            shaderCanvas.save();
            //同步矩阵
            canvas.getMatrix(mMatrix);
            // The strip is drawn into the acquired canvas using one eighth of the current canvas
            // transform.
            mMatrix.postScale(0.125f, 0.125f);
            shaderCanvas.setMatrix(mMatrix);
            drawSegments(shaderCanvas, progressDistance);
            shaderCanvas.restore();
        }
    }

    void drawSegments(Canvas canvas, float stripEnd) {
        // The buffers are allocated once. Each sample adds a top and a bottom vertex of two floats
        // each, and every corner known at allocation time reserves one sample beyond the
        // segmentCount + 1 regular ones.
        if (vertices == null) {
            int pl = positions != null ? positions.size() : 0;
            vertices = new float[(segmentCount + 1 + pl) * 2 * 2];
            texCoords = new float[vertices.length];   //渲染映射坐标
        }

        float stripStart = stripEnd - tileLength * scaleX;   //起始点
        updateHitTargets(stripStart, stripEnd);
        //首先找到区间
        int i = -2, n = -3;
        // i and n become the first and last corner whose zone (the corner distance plus or minus
        // its scaled offset) overlaps the strip. With no overlap they stay at -2 and -3, so the i
        // <= n test below fails.
        if (positions != null) {
            for (int j = 0; j < positions.size(); j++) {
                float current = positions.get(j);
                double offset = offsets[j] * scaleY;
                if (stripStart <= current + offset && stripEnd >= current - offset) {
                    if (i == -2) {
                        i = j;
                    }
                    n = j;
                }
            }
        }
        // i, n 为本次涉及到的折线所在的范围


        float position = stripStart;
        //偏移量
        int offset = 0;
        // The tolerance still admits the end sample when repeated float additions land just past
        // stripEnd.
        while (position <= stripEnd || Math.abs(position - stripEnd) < 0.0001f) {
            boolean isval = false;
            boolean up = false;

            // offset counts the vertices written so far, two per sample, so the loop stops when
            // the array has no room for another pair.
            if (offset * 2 + 3 >= vertices.length) {
                break;
            }

            //绘制最后一个终点
            if (offset * 2 + 3 == vertices.length) {
                position = stripEnd;
            }

            // A sample counts as a corner sample when it lies strictly inside corner i's zone or
            // when the next step would reach the corner. up marks that second case on the very
            // first sample, where the strip start gets its own plain pair before the corner pair.
            if (positions != null && i <= n) {
                float current = positions.get(i);
                double offset1 = offsets[i] * scaleY;
                if (position > current - offset1 && position < current + offset1) {
                    isval = true;
                } else if (position < current && position + stepLength >= current) {
                    isval = true;
                    up = offset == 0;
                }

                //如果超出范围, 且表示线段开始或者结尾
                if (isval) {
                    double end = current + offset1;
                    if (end >= stripEnd) {
                        position = stripEnd;
                    }

                    if (up) {
                        //起始及结束的特殊处理
                        addSegmentVertices(canvas, position, offset, -1, false, true);
                    } else {
                        // 从下渐升/下降到上
                        if (position > current && position == stripEnd) {
                            addSegmentVertices(canvas, current, offset, i, false, true);
                            offset += 2;
                        } else if (stripEnd > current && stripEnd < end) {
                            addSegmentVertices(canvas, current, offset, i, false, true);
                            offset += 2;
                            position = stripEnd;
                        }

                        addSegmentVertices(canvas, position, offset, i, position == stripEnd, true);
                    }
                    if (offset == 0 && position <= current) {
                        offset += 2;
                        addSegmentVertices(canvas, current, offset, i, false, true);
                    }
                    // After a corner, the walk jumps to the end of that corner's zone and moves on
                    // to the next corner. This keeps regular samples out of mitred zones and uses
                    // each corner at most once.
                    position = (float) end;
                    i++;
                }
            }

            // 在非折线处直接加入顶点
            if (!isval) {
                addSegmentVertices(canvas, position, offset, -1, true, false);
            }
            offset += 2;
            // The last step is shortened so the final pair lands exactly on stripEnd.
            if (position < stripEnd && position + stepLength > stripEnd) {
                position = stripEnd;
            } else {
                position += stepLength;
            }
        }

        // drawVertices takes the number of floats, which is two per written vertex.
        canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP, offset * 2, vertices, 0, texCoords, 0, null, 0, null, 0, 0, shaderPaint);
    }


    /**
     * 更新是否命中点
     */
    private void updateHitTargets(float start, float end) {
        if (listener == null) return;
        pathMeasure.getPosTan(start, this.posBuf, null);
        pathMeasure.getPosTan(end, tmpBuf, null);
        // Hotspots of type 0 are tested against the strip end and all other types against the
        // strip start. consumed makes each hotspot fire once on entering DrawingView.hitRadius; it
        // can fire again only after it has left that radius.
        for (Hotspot hitTarget : hotspots) {
            float[] temp = (hitTarget.type != 0 ? this.posBuf : tmpBuf);

            float distance = (float) Math.hypot(hitTarget.x - temp[0], hitTarget.y - temp[1]);
            if (distance <= DrawingView.hitRadius) {
                if (!hitTarget.consumed) {
                    hitTarget.consumed = true;
                    fireEvent(hitTarget.type, hitTarget.name);
                }
            } else {
                if (hitTarget.consumed) {
                    hitTarget.consumed = false;
                }
            }
        }
    }

    private float[] posA = new float[2];
    private float[] tanA = new float[2];
    float[] cornerA = new float[2];
    float[] cornerB = new float[2];
    float[] cornerC = new float[2];

    /**
     * 绘制一个点, 折线取中间部分, 折线的头尾需要特殊处理
     */
    void addSegmentVertices(Canvas canvas, float position, int offset, int polyline, boolean isEnd, boolean addTex) {
        // isOnPolyline holds only for the strip's first pair, or its closing pair, when it falls
        // inside a corner zone. Those pairs keep their real distance and slide toward the mitre;
        // other corner samples sit exactly on the corner distance.
        boolean isOnPolyline = polyline > -1 && (offset == 0 || isEnd);  // 首部及尾部端在折线上
        // texX converts that distance into bitmap pixels measured from the strip start. For
        // example, strip start 450, strip length 100 and bitmap width 100 put distance 475 at texX
        // 25.
        float currentPos = (isOnPolyline ? position : (polyline > -1 ? positions.get(polyline) : position));  // 首部不在折线上的时候才取此点

        //线段起始点对应原图上的映射点
        float texX = (currentPos - (progressDistance - tileLength * scaleX)) / (tileLength * scaleX) * bitmapWidth;

        if (polyline > -1) {
            this.pathMeasure.getPosTan(positions.get(polyline), pos, tan);
        } else {
            this.pathMeasure.getPosTan(position, pos, tan);
        }

        double degrees = Math.atan2(tan[1], tan[0]) * 180 / Math.PI;

        double scaledHeight = this.scaledHeight;
        // middle    y方向展宽
        if (polyline > -1) {
            float at = positions.get(polyline);
            int r = Float.compare(currentPos, at);
            pathMeasure.getPosTan(at + 0.1f, posA, tanA);
            double A = Math.atan2(tanA[1], tanA[0]) * 180 / Math.PI;
            // At a corner, the pair sits on the bisector of the incoming and outgoing tangents.
            // The height is divided by |cos| of the half turn so both edges keep full thickness; a
            // 90° turn gives k ≈ 0.707 and about 1.41 times the height. Because of the absolute
            // value, the ±360 shift below does not change k, and a near reversal with k ≈ 0 falls
            // back to 1.
            double theta = (A - degrees) / 2;
            double k = Math.abs(Math.cos(theta * Math.PI / 180));
            // Shifting A by 360 to lie within 180 of degrees keeps the average from landing on the
            // opposite side when the angles straddle ±180.
            if (A - degrees > 180) {
                A -= 360;
            } else if (A - degrees < -180) {
                A += 360;
            }
            degrees = (A + degrees) / 2;
            if (k < 0.00001) {
                k = 1;
            }
            scaledHeight = this.scaledHeight / k;
        }


        // The top vertex is offset half a height sideways, rotated to the path direction and moved
        // onto the path point, and gets texture y 0. The bottom vertex gets bitmapHeight, since
        // shader coordinates are in bitmap pixels.
        tmpBuf[0] = 0;
        tmpBuf[1] = (float) (scaledHeight / 2);
        mMatrix.reset();
        mMatrix.postRotate((float) degrees);
        mMatrix.postTranslate(pos[0], pos[1]);
        mMatrix.mapPoints(tmpBuf);
        vertices[offset * 2 + 0] = tmpBuf[0];
        vertices[offset * 2 + 1] = tmpBuf[1];
        texCoords[offset * 2 + 0] = texX;
        texCoords[offset * 2 + 1] = 0;

        tmpBuf[0] = 0;
        tmpBuf[1] = -(float) scaledHeight / 2f;
        mMatrix.mapPoints(tmpBuf);
        vertices[offset * 2 + 2] = tmpBuf[0];
        vertices[offset * 2 + 3] = tmpBuf[1];
        texCoords[offset * 2 + 2] = texX;
        texCoords[offset * 2 + 3] = bitmapHeight;

        if (isOnPolyline) {  //处理折线
            float current = positions.get(polyline);
            double offs = offsets[polyline] * scaleY;
            double percent;
            // Before the corner, percent runs from 0 at the zone start to 1 at the corner; after
            // it, from 0 at the corner to 1 at the zone end.
            if (position < current) {
                percent = 1 - (current - position) / offs;
            } else {
                percent = (position - current) / offs;
            }
            cornerA[0] = cornerA[1] = 0;
            cornerB[0] = cornerB[1] = 0;
            cornerC[0] = cornerC[1] = 0;


            // tmpBuf and cornerA are the top and bottom edge points at the zone start;
            // cornerB and cornerC are the same at the zone end.
            this.pathMeasure.getPosTan((float) (current - offs), pos, tan);
            double dA = Math.atan2(tan[1], tan[0]) * 180 / Math.PI;
            tmpBuf[0] = 0;
            tmpBuf[1] = this.scaledHeight / 2;
            mMatrix.reset();
            mMatrix.postRotate((float) dA);
            mMatrix.postTranslate(pos[0], pos[1]);
            mMatrix.mapPoints(tmpBuf);

            cornerA[0] = 0;
            cornerA[1] = this.scaledHeight / 2;
            mMatrix.reset();
            mMatrix.postRotate((float) dA + 180);
            mMatrix.postTranslate(pos[0], pos[1]);
            mMatrix.mapPoints(cornerA);

            this.pathMeasure.getPosTan((float) (current + offs), pos, tan);
            double dB = Math.atan2(tan[1], tan[0]) * 180 / Math.PI;

            cornerB[0] = 0;
            cornerB[1] = this.scaledHeight / 2;
            mMatrix.reset();
            mMatrix.postRotate((float) dB);
            mMatrix.postTranslate(pos[0], pos[1]);
            mMatrix.mapPoints(cornerB);

            cornerC[0] = 0;
            cornerC[1] = this.scaledHeight / 2;
            mMatrix.reset();
            mMatrix.postRotate((float) dB + 180);
            mMatrix.postTranslate(pos[0], pos[1]);
            mMatrix.mapPoints(cornerC);

            // The zone half-length is the distance at which the two segments' inner edges meet, so
            // the inner edge points at both zone ends coincide. A match on the top edge means the
            // top is the inner side. The outer vertex then slides by percent between the
            // straight-edge point at the zone boundary and the mitred point, so the strip's head
            // or tail passes through the turn without jumping.
            boolean isSharpPoint = Math.abs(tmpBuf[0] - cornerB[0]) < 0.0001 && Math.abs(tmpBuf[1] - cornerB[1]) < 0.0001;
            // The zone start, zone end and vertex markers are drawn only when startDotPaint is
            // set.
            if (startDotPaint != null) {
                canvas.drawPoint(cornerA[0], cornerA[1], startDotPaint);
                canvas.drawPoint(tmpBuf[0], tmpBuf[1], endDotPaint);
                canvas.drawPoint(vertices[offset * 2 + 0], vertices[offset * 2 + 1], vertexDotPaint);
            }


            if (isSharpPoint) {
                if (position < current) {
                    vertices[offset * 2 + 2] = (float) (cornerA[0] + (vertices[offset * 2 + 2] - cornerA[0]) * percent);
                    vertices[offset * 2 + 3] = (float) (cornerA[1] + (vertices[offset * 2 + 3] - cornerA[1]) * percent);
                } else {
                    vertices[offset * 2 + 2] = (float) (cornerC[0] + (vertices[offset * 2 + 2] - cornerC[0]) * (1 - percent));
                    vertices[offset * 2 + 3] = (float) (cornerC[1] + (vertices[offset * 2 + 3] - cornerC[1]) * (1 - percent));
                }
            } else {
                if (position < current) {
                    vertices[offset * 2] = (float) (tmpBuf[0] + (vertices[offset * 2] - tmpBuf[0]) * percent);
                    vertices[offset * 2 + 1] = (float) (tmpBuf[1] + (vertices[offset * 2 + 1] - tmpBuf[1]) * percent);
                } else {
                    vertices[offset * 2] = (float) (cornerB[0] + (vertices[offset * 2] - cornerB[0]) * (1 - percent));
                    vertices[offset * 2 + 1] = (float) (cornerB[1] + (vertices[offset * 2 + 1] - cornerB[1]) * (1 - percent));
                }
            }

        }
    }

    private List<Float> positions;

    /**
     * An empty list is ignored. Otherwise the given list is kept, and a last distance exactly
     * equal to the path length is removed from it, since no segment follows it. Corners are walked
     * in index order as the strip advances, so the distances are expected in ascending order.
     */
    public void setPositions(List<Float> positions) {
        if (positions.size() < 1) return;
        this.positions = positions;
        if (this.positions.get(this.positions.size() - 1) == pathLength) {
            this.positions.remove(this.positions.size() - 1);
        }
        this.offsets = new double[this.positions.size()];
        for (int i = 0; i < this.positions.size(); i++) {
            float current = this.positions.get(i);
            pathMeasure.getPosTan(current, pos, tan);
            double degrees = Math.atan2(tan[1], tan[0]) * 180 / Math.PI;
            pathMeasure.getPosTan(current + 0.1f, posA, tanA);

            double A = Math.atan2(tanA[1], tanA[0]) * 180 / Math.PI;
            double theta = (A - degrees) / 2.0;
            // Each offset is half the bitmap height times |tan| of half the turn measured over the
            // next 0.1 units of path. For example, a 90° turn with bitmap height 40 gives 20 × tan
            // 45° = 20; drawSegments multiplies this by scaleY.
            double k = Math.abs(Math.tan(theta * Math.PI / 180));
            this.offsets[i] = (this.bitmapHeight / 2f) * k;
        }
    }

    float[] vertices;

    private float[] texCoords;


    double[] offsets = null;

}
