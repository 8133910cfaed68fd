/*
 * Holds two int constants, and its private constructor keeps the class from being instantiated.
 */
package com.ixlefen.thirdpartly.frameviedoview;

/** Which player FrameVideoView uses. */
public final class VideoImplType {
    public static final int TEXTURE_VIEW = 0;
    public static final int VIDEO_VIEW = 1;

    private VideoImplType() {
    }
}
