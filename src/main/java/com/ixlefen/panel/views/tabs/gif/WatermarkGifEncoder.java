/*
 * Writes a copy of a GIF with a watermark drawn on each frame it keeps. The constructor picks the
 * watermark drawable and scale from the mode flags. encodeGif derives a timestamped temp path and
 * the final path, then runs encodeFrames to write watermarked frames to the temp file, then moves
 * the temp file onto the final path. The final path also acts as a stop signal: if it already
 * exists, frame writing ends early and the temp file is dropped. All paths are built by replacing
 * ".gif" in the source path.
 */
package com.ixlefen.panel.views.tabs.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.log.DebugLog;
import app.rate.AppComponents;

import nativelib.NativeLibLoader;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.waynejo.androidndkgif.GifDecoder;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;

public class WatermarkGifEncoder {
    private Context mContext;
    private String tempPath;
    private File outputFile;
    private String sourcePath;
    private int watermarkResId;
    private boolean wechatMode;
    private int watermarkMode;
    private final int watermarkType;
    private int watermarkLeft;

    /**
     * In wechatMode watermarkLeft is always 6: watermarkType 0 selects the wechat drawable and any
     * other type the 200px one. Outside wechatMode, watermarkMode 1 gives the 100px drawable with
     * watermarkLeft 3, and any other mode gives the 200px drawable with watermarkLeft 6.
     */
    public WatermarkGifEncoder(Context mContext, int watermarkType, boolean wechatMode, int watermarkMode) {
        this.mContext = mContext;
        this.wechatMode = wechatMode;
        this.watermarkMode = watermarkMode;
        this.watermarkType = watermarkType;
        if (this.wechatMode) {
            if (watermarkType==0) {
                watermarkResId = R.drawable.watermark_wechat;
            } else {
                watermarkResId = R.drawable.watermark_200px;
            }
            watermarkLeft=6;
        } else {
            if (watermarkMode == 1) {
                watermarkResId = R.drawable.watermark_100px;
                watermarkLeft=3;
            } else {
                watermarkResId = R.drawable.watermark_200px;
                watermarkLeft=6;
            }
        }
    }

    /**
     * String.replace changes every ".gif" in the path. For example, "cat.gif" gives
     * "cat_wechat_200_encode.gif" for wechatMode with type 0, and "cat_200_encode.gif" in every
     * other case. Only these two arguments shape the name.
     */
    public static String encodedPath(String source, boolean wechatMode, int watermarkType) {
        if (wechatMode && watermarkType==0) {
            return source.replace(".gif", "_wechat_200_encode" + ".gif");
        } else {
            return source.replace(".gif", "_200" + "_encode" + ".gif");
        }
    }

    /**
     * Returns true when the target exists after encoding (the temp file is then deleted) or when
     * renaming the temp file onto the target succeeds. If encodeFrames returned before the temp
     * file was written, renameTo has nothing to move and the result is false.
     */
    public boolean encodeGif(final int encodeSource, String source) {
        NativeLibLoader.loadLibrary();
        sourcePath = source;
        // For example, "cat.gif" becomes "cat_encode_temp_" plus the current millisecond count
        // plus ".gif", so the temp name differs per call unless two calls start in the same
        // millisecond.
        tempPath = sourcePath.replace(".gif", "_" + "encode"
                + "_temp_" + System.currentTimeMillis() + ".gif");
        final String targetPath = encodedPath(sourcePath, wechatMode, watermarkType);
        if (targetPath.equals(sourcePath)) {
            return false;
        }
        outputFile = new File(targetPath);
        long start = System.currentTimeMillis();
        switch (encodeSource) {
            case 0:
                DebugLog.warn("-----------本地GIF,glide编码---------------");
                encodeFrames();
                break;
            case 1:
                DebugLog.warn("-----------网络GIF,jni编码---------------");
                encodeFrames();
                break;
            default:
                DebugLog.warn("-----------网络GIF,jni编码---------------");
                encodeFrames();
                break;
        }
        float asyncEncodeGIFTime = (float) (System.currentTimeMillis() - start) / 1000;
        DebugLog.warn("本次GIF编码耗时：" + asyncEncodeGIFTime);
        File sourceFile = new File(tempPath);
        File targetFile = new File(targetPath);
        // If the target already exists, it is kept as is and this run's temp file is deleted.
        if (targetFile.exists()) {
            sourceFile.delete();
            return true;
        }
        return sourceFile.renameTo(targetFile);

    }

    /**
     * Returns without writing anything if mO returns false, if pb(0) gives null, or if the
     * encoder's a call throws FileNotFoundException. The width and height of frame 0 set the
     * output size and are passed on for watermark loading.
     */
    private void encodeFrames() {
        GifDecoder gifDecoder = new GifDecoder();
        if (!gifDecoder.load(sourcePath)) {
            return;
        }
        Bitmap frame = gifDecoder.frame(0);
        if (frame == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        DebugLog.warn("原Gif尺寸---》width:" + width + ",height:" + height);
        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.setDither(true);
        try {
            gifEncoder.init(width, height, tempPath, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugLog.warn("----------------------------------"
                    + e.getMessage() + "----------------------------------");
            return;
        }

        Bitmap watermarkBitmap = WatermarkUtil.loadScaledWatermark(mContext, width, watermarkResId, watermarkLeft);

        int gifFrameCount = gifDecoder.frameNum();

        DebugLog.warn("----总帧数---decodeGif: " + gifFrameCount);
        // Above 20 frames, only even-indexed frames are written, each with the sum of its own pc
        // value and the next frame's. For example, with 21 frames, frame 0 gets pc(0)+pc(1), and
        // frame 20, the last, gets pc(20)+0.
        boolean isBigImage = gifFrameCount > 20;
        for (int i = 0; i < gifFrameCount; i++) {
            // This is checked before every frame: once the final file exists, the loop stops and
            // the encoder is closed on the frames written so far.
            if (outputFile.exists()) {
                DebugLog.warn("-----------------已存在添加水印后的GIF，提前结束当前添加水印循环------------------");
                break;
            }
            int frameDelay = gifDecoder.delay(i);
            if (isBigImage && i % 2 == 1) {//奇数隐藏
                continue;
            }
            Bitmap bitmap = gifDecoder.frame(i);
            Bitmap addMark = WatermarkUtil.addWatermark(mContext, bitmap, watermarkBitmap, watermarkLeft, 3);

            if (isBigImage) {
                int delay = i + 1 < gifFrameCount ? gifDecoder.delay(i + 1) : 0;
                gifEncoder.encodeFrame(addMark, delay + frameDelay);
            } else {
                gifEncoder.encodeFrame(addMark, frameDelay);
            }
        }
        gifEncoder.close();
    }

    /**
     * Returns true only for a LatinIME context whose editor package (AppComponents.editorPackageName) equals the fixed
     * package string; null and all other contexts give false.
     */
    public static boolean isWeChatInputActive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof LatinIME) {
            return (TextUtils.equals(AppComponents.editorPackageName,"com.tencent.mm"));
        } else {
            return false;
        }
    }

}
