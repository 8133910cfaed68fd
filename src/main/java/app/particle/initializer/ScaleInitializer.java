/*
 * Sets each particle's starting scale to a uniform random value in [min, max); for example, min
 * 0.5, max 1.5 and a draw of 0.25 give 0.75.
 */
package app.particle.initializer;

import com.plattysoft.leonids.Particle;

import java.util.Random;

public class ScaleInitializer implements ParticleInitializer {

	private float mMinScale;
	private float mMaxScale;
	
	public ScaleInitializer(float min, float max) {
		mMinScale = min;
		mMaxScale = max;
	}
	@Override
	public void initParticle(Particle p, Random r) {
		p.mScale = r.nextFloat() * (mMaxScale-mMinScale) + mMinScale;
	}

}
