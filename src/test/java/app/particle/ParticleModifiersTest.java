/*
 * Checks a fixed-range scale initializer and two linear modifiers on one particle, inside, before
 * and after their time windows.
 */
package app.particle;

import static org.junit.Assert.assertEquals;

import android.view.animation.LinearInterpolator;

import app.particle.initializer.ScaleInitializer;
import app.particle.modifier.AlphaModifier;
import app.particle.modifier.ParticleModifier;
import app.particle.modifier.ScaleModifier;

import com.plattysoft.leonids.Particle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParticleModifiersTest {

    @Test
    public void particleFadesAndGrowsOverItsWindow() {
        Particle p = new Particle();
        // Equal minimum and maximum give 0.5 whatever the random seed.
        new ScaleInitializer(0.5f, 0.5f).initParticle(p, new Random(1));
        assertEquals(0.5f, p.mScale, 0.0001f);

        ParticleModifier alpha = new AlphaModifier(255, 0, 200, 1200, new LinearInterpolator());
        ParticleModifier scale = new ScaleModifier(1f, 3f, 0, 1000, new LinearInterpolator());
        // At 700 ms the 200 to 1200 window is half done: 255 + (0 - 255) * 0.5 = 127.5, kept as
        // 127.
        alpha.applyModifier(p, 700);
        // At 250 ms of 0 to 1000: 1 + (3 - 1) * 0.25 = 1.5, replacing the initial 0.5.
        scale.applyModifier(p, 250);
        assertEquals(127, p.mAlpha);
        assertEquals(1.5f, p.mScale, 0.0001f);

        // 100 ms falls before the alpha window, giving its start value 255; 2000 ms falls past the
        // scale window, giving its end value 3.
        alpha.applyModifier(p, 100);
        scale.applyModifier(p, 2000);
        assertEquals(255, p.mAlpha);
        assertEquals(3f, p.mScale, 0.0001f);
    }
}
