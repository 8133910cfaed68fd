/*
 * Changes a particle's scale over a time window. Before the start time it holds the from scale,
 * and after the end time the to scale. In between, the elapsed fraction passes through the
 * interpolator and scales the difference between the two.
 */
package app.particle.modifier;

import android.view.animation.Interpolator;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {
	private float fromScale;
	private float toScale;
	private long mStartTime;
	private long endTime;
	private long duration;
	private Interpolator mInterpolator;
	
	private float scaleDelta;
	
	public ScaleModifier(float from, float to, long startTime, long endTime, Interpolator interpolator) {
		this.fromScale = from;
		this.toScale = to;
		this.mStartTime = startTime;
		this.endTime = endTime;
		this.duration = this.endTime - this.mStartTime;
		this.scaleDelta = this.toScale - this.fromScale;
		this.mInterpolator = interpolator; 
	}

	@Override
	public void applyModifier(Particle p, long miliseconds) {
		if( miliseconds < mStartTime ) {
			p.mScale = this.fromScale;
		} else if (miliseconds > endTime) {
			p.mScale = this.toScale;
		} else {
			// The 1.0f turns the long difference into a float so the division keeps its fraction;
			// for example, 1.0 to 2.0 over 0 to 400 ms, at 100 with a linear interpolator, gives
			// 0.25 and a scale of 1.25.
			float elapsed = 1.0f * ( miliseconds - this.mStartTime ) / duration;
			float interpolatedTime = mInterpolator.getInterpolation(elapsed); 
			p.mScale = this.fromScale + this.scaleDelta * interpolatedTime;
		}
	}

}
