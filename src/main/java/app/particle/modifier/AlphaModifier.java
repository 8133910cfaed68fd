/*
 * Fades a particle's alpha over a time window. Before the start time it holds the from value, and
 * after the end time the to value. In between, the elapsed fraction of the window passes through
 * the interpolator and scales the difference between the two.
 */
package app.particle.modifier;

import android.view.animation.Interpolator;

import com.plattysoft.leonids.Particle;

public class AlphaModifier implements ParticleModifier {
	private int fromAlpha;
	private int toAlpha;
	private long mStartTime;
	private long endTime;
	private float duration;
	private Interpolator mInterpolator;
	
	private float alphaDelta;
	
	public AlphaModifier(int from, int to, long startTime, long endTime, Interpolator interpolator) {
		this.fromAlpha = from;
		this.toAlpha = to;
		this.mStartTime = startTime;
		this.endTime = endTime;
		this.duration = this.endTime - this.mStartTime;
		this.alphaDelta = this.toAlpha - this.fromAlpha;
		this.mInterpolator = interpolator;
	}

	@Override
	public void applyModifier(Particle p, long miliseconds) {
		if (miliseconds < mStartTime ) {
			p.mAlpha = this.fromAlpha;
		} else if (miliseconds > endTime) {
			p.mAlpha = this.toAlpha;
		} else {
			// For example, 255 to 0 over 1000 to 2000 ms with a linear interpolator, at 1500,
			// gives 255 + (-255 × 0.5) = 127.5, which the int cast truncates to 127.
			float elapsed = 1.0f * (miliseconds - this.mStartTime) / duration;
			float interpolatedTime = mInterpolator.getInterpolation(elapsed);
			p.mAlpha = (int) (this.fromAlpha + this.alphaDelta * interpolatedTime);
		}
	}
}
