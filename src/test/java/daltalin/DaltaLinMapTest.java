package daltalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.util.ArrayMap;

import com.fenvilin.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaltaLinMapTest {

    @Test
    public void soundPackNamePicksItsRawSound() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        new DaltaLinMap().loadSounds(map);

        assertEquals(14, map.size());
        assertEquals(Integer.valueOf(R.raw.keypress_candyunbelievavle), map.get("candyunbelievable"));
        assertEquals("keypress_piano",
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(map.get("piano")));
        assertNull(map.get("none"));
    }
}
