/*
 * Maps per-state color filters by the order states were added, matching the child indices
 * StateListDrawable assigns, and swaps the drawable's filter when selectDrawable moves to another
 * child.
 */
package app.ui.colordrawable;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * A {@link StateListDrawable} that can apply an individual {@link ColorFilter} to each state drawable.
 * The filter of a state is applied whenever that state's drawable gets selected.
 */
public class StateColorDrawable extends StateListDrawable {

    /**
     * Index of the child whose filter is applied; -1 when none is selected.
     */
    private int selectedState = -1;
    private int stateCount = 0;
    private SparseArray<ColorFilter> colorFilters;

    public StateColorDrawable() {
        colorFilters = new SparseArray<>();
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        stateCount++;
    }

    /**
     * The index is read before addState increments the count, e.g. after two plain states this
     * filter maps to index 2.
     */
    public void addStateWithFilter(int[] stateSet, Drawable drawable, ColorFilter filter) {
        int state = stateCount;
        addState(stateSet, drawable);
        colorFilters.put(state, filter);
    }

    /**
     * The new filter is applied before super; if selection fails, the filter of the still-selected
     * child is restored, and if no child is current, the state and filter are cleared.
     */
    @Override
    public boolean selectDrawable(int index) {
        if (selectedState != index) setColorFilter(getFilterForState(index));
        boolean superResult = super.selectDrawable(index);
        if (getCurrent() != null) {
            selectedState = (!superResult) ? selectedState : index;
            if (!superResult) setColorFilter(getFilterForState(selectedState));
        }
        else if (getCurrent() == null) {
            selectedState = -1;
            setColorFilter(null);
        }
        return superResult;
    }

    /**
     * States added without a filter give null, which clears the filter.
     */
    private ColorFilter getFilterForState(int state) {
        return (colorFilters != null) ? colorFilters.get(state) : null;
    }

}
