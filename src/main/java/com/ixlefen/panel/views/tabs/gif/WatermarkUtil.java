/*
 * Bitmap helpers for stamping a small image onto a larger one. loadScaledWatermark decodes a
 * resource and shrinks it to fit right of x; scaleBitmap resizes to exact sizes; addWatermark
 * draws the mark directly into the given bitmap.
 */
package com.ixlefen.panel.views.tabs.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import app.log.DebugLog;

/**
 * 生成水印的工具类
 */
public class WatermarkUtil {
    public WatermarkUtil() {
    }

    /**
     * Draws onto org itself, so org must be mutable, and the same object is returned; a null org
     * gives null.
     */
    private static Bitmap overlayBitmap(Bitmap org, Bitmap overlay, int x, int y) {
        if(org == null) {
            return null;
        } else {
            Canvas canvas = new Canvas();
            canvas.setBitmap(org);
            canvas.drawBitmap(org, 0.0F, 0.0F, null);
            canvas.drawBitmap(overlay, (float)x, (float)y, null);
            return org;
        }
    }

    public static Bitmap addWatermark(Context context, Bitmap bitmap, Bitmap watermark, int x, int y) {
        int screenHeight = bitmap.getHeight();
        // Top of the mark is height minus mark height minus y: a bitmap 800 tall, a mark 60 tall
        // and y of 20 give 720.
        return overlayBitmap(bitmap, watermark, dpToPx(context, x), screenHeight - watermark.getHeight() - dpToPx(context, y));
    }

    public static int dpToPx(Context context, float dp) {
        // Casts to int without reading the context, so 12.9 gives 12.
        return (int) dp;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        // A zero size or a null bitmap returns the input unchanged; otherwise each axis is scaled
        // separately, so the aspect ratio can change.
        if(width != 0.0D && height != 0.0D && bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            double scaleWidth = width / (double)bitmapWidth;
            double scaleHeight = height / (double)bitmapHeight;
            matrix.postScale((float)scaleWidth, (float)scaleHeight);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        } else {
            return bitmap;
        }
    }

    public static Bitmap loadScaledWatermark(Context context, int screenWidth, int resId, int x) {
        Resources resources = context.getResources();
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(resources, resId);

        int width = watermarkBitmap.getWidth();
        int height = watermarkBitmap.getHeight();
        DebugLog.warn("水印原始尺寸---》width:" + width + ",height:" + height);

        double ratio = (double) width / height;
        // The mark keeps its ratio and shrinks to the space left after x: a 400x100 mark at x 200
        // on a screen 500 wide becomes 300x75.
        if(x + width >= screenWidth) {
            int resizeX = screenWidth - x;
            int resizeY = (int)((double)resizeX / ratio);
            DebugLog.warn("水印宽度大于原图的100%，调整为---》" + resizeX + " " + resizeY);
            return scaleBitmap(watermarkBitmap, (double)resizeX, (double)resizeY);
        } else {
            return watermarkBitmap;
        }
    }
}
