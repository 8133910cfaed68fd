package com;

/** Build-time switches that the code reads. */
public final class BuildConfig {
    /** Tilting the phone moves the 3D template previews (ThreeDView, ShakeFrameLayout). */
    public static final boolean SENSOR_EFFECT_ENABLED = true;

    private BuildConfig() {
    }
}
