/*
 * Checks that IconResolver evaluates the per-row column-count formulas with keyCol as the
 * variable, uses the last-row formula for the last row, and evaluates the suggestion formula the
 * same way.
 */
package anim.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IconResolverTest {

    @Test
    public void columnCountFormulaReadsKeyColAndLastRowHasItsOwn() {
        Map<Integer, String> colCount = new HashMap<>();
        colCount.put(IconResolver.ROW_DEFAULT, "(keyCol + 1) * 2");
        colCount.put(IconResolver.ROW_LAST, "keyCol - 1");
        IconResolver resolver = new IconResolver();
        resolver.setColCount(colCount);
        resolver.setSuggestItemAdapter("keyCol % 4");

        // With keyCol 3, (3 + 1) * 2 gives 8 for an ordinary row, 3 - 1 gives 2 for the last row,
        // and 7 % 4 gives 3.
        assertEquals(8, resolver.getIconId(0, 3, 1, 3));
        assertEquals(2, resolver.getIconId(2, 3, 2, 3));
        assertEquals(3, resolver.getSuggestResId(7));
    }
}
