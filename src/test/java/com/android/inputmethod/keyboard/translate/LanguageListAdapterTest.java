/*
 * Checks LanguageListAdapter's binding and click handling without a RecyclerView. Holders are
 * created and bound directly through createViewHolder and bindViewHolder on a bare FrameLayout
 * parent. A row click must report that row's language to the listener and move the checked state,
 * which shows only after the rows are bound again.
 */
package com.android.inputmethod.keyboard.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanguageListAdapterTest {

    @Test
    public void tappingALanguagePicksItAndMovesTheCheckMark() {
        String[] languages = {"English", "French", "German"};
        // one recent language, shown checked, then a line, then the rest
        LanguageListAdapter adapter = new LanguageListAdapter(languages, 1, 0);
        List<String> picked = new ArrayList<>();
        // Collects every selection in order, so picked.get(0) is the first language reported.
        adapter.setOnLanguageSelectedListener(picked::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Both holders use view type 0, and the FrameLayout only supplies a context and layout
        // params for inflation.
        LanguageListAdapter.LanguageViewHolder first = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(first, 0);
        LanguageListAdapter.LanguageViewHolder third = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(third, 2);
        assertTrue(first.radioButton.isChecked());
        assertEquals(View.VISIBLE, first.lineView.getVisibility());
        assertEquals(View.GONE, third.lineView.getVisibility());

        // The click goes to the whole row view, not the radio button, and it is expected to report
        // "German" for position 2.
        third.itemView.performClick();

        assertEquals("German", picked.get(0));
        // The holders are not attached to any RecyclerView, so notify calls from the adapter
        // cannot rebind them, and the test rebinds them by hand to read the new checked state.
        adapter.bindViewHolder(first, 0);
        adapter.bindViewHolder(third, 2);
        assertFalse(first.radioButton.isChecked());
        assertTrue(third.radioButton.isChecked());
    }
}
