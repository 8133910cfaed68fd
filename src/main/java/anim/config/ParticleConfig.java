/*
 * Holds public fields for particle lifetime, scale and speed bounds, rate per second and a maximum
 * count.
 */
package anim.config;

import com.ixlefen.network.beans.BeanBase;

public class ParticleConfig extends BeanBase {
    public long  timeToLive;
    public float minScale,maxScale;
    public float maxSpeed,minSpeed;
    public int particlesPerSecond;
    public int maxParticles;
}
