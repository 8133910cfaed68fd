// Stand-in for Leonids (com.plattysoft.leonids), which is not served: only the members the
// project's particle initializers and modifiers touch.
package com.plattysoft.leonids;

public class Particle {
    public float mScale = 1f;
    public int mAlpha = 255;
}
