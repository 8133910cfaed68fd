/*
 * Contract for setting a particle's starting properties, using the supplied Random for any
 * randomness.
 */
package app.particle.initializer;

import com.plattysoft.leonids.Particle;

import java.util.Random;

public interface ParticleInitializer {
	public void initParticle(Particle p, Random r);		
}
