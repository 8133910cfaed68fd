/*
 * Contract for updating a particle's properties for a given time in milliseconds.
 */
package app.particle.modifier;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {
	public void applyModifier(Particle p, long miliseconds);
}
