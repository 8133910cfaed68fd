/*
 * A seek bar preference that reads, saves and formats its value through a SeekBarValueSource
 * rather than the preference's own storage. setValueSource must be called before the view is
 * bound, because binding and touch release both use the source; it also sets the summary from the
 * stored value. Values are clamped to min and max and snapped to the increment, then shifted by
 * min to become zero-based progress.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SeekBarPreference;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.fenvilin.keyboard.R;

/**
 * 注意使用此类时，需要调用setValueSource为SeekBar赋值。值变化不用监听preference
 */
public class SeekBarPreferenceMod extends SeekBarPreference implements
        android.widget.SeekBar.OnSeekBarChangeListener {
    public SeekBarPreferenceMod(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SeekBarPreferenceMod(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public SeekBarPreferenceMod(Context context) {
        this(context, null);
    }

    public SeekBarPreferenceMod(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private SeekBar seekBar;


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        seekBar = (SeekBar) holder.findViewById(R.id.seekbar);

        seekBar.setOnSeekBarChangeListener(this);
        // Example: with min 10, max 100, increment 5 and a stored 57, snapping gives 55 and the
        // bar shows progress 45.
        int value = valueSource.getStoredValue(getKey());
        value = snapToStep(value);
        // make the value zero based
        value -= getMin();
        seekBar.setProgress(value);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object item) {
        // With no source yet, the initial value is left alone. Otherwise restore takes the stored
        // value, and a fresh preference takes the default.
        if (valueSource == null) {
            return;
        }
        int progress;
        if (restore) {
            progress = valueSource.getStoredValue(getKey());
        } else {
            progress = valueSource.getDefaultValue(getKey());
        }
        setValue(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value = progress + getMin();
        value = snapToStep(value);

        // User drags are not corrected here; the value is snapped and saved on release.
        // Programmatic changes are pushed back to the bar as the snapped, zero-based progress.
        if (fromUser) {
            return;
        }
        // make the value zero based
        value -= getMin();
        this.seekBar.setProgress(value);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        String key = getKey();
        // Progress becomes a value by adding min, so progress 45 with min 10 gives 55. That value
        // is snapped, passed to the source as the current value, saved under the preference key,
        // and used to refresh the summary.
        int value = seekBar.getProgress() + getMin();
        value = snapToStep(value);
        valueSource.setCurrentValue(value);
        valueSource.saveValue(value, key);
        // 更新summary
        setSummary(valueSource.formatSummary(value));
    }

    private SeekBarValueSource valueSource;

    public void setValueSource(SeekBarValueSource source) {
        valueSource = source;
        int value = valueSource.getStoredValue(getKey());
        setSummary(valueSource.formatSummary(value));
    }

    private int progressFromValue(int value) {
        return value - getMin();
    }

    private int valueFromProgress(int progress) {
        return progress + getMin();
    }

    private int toSteppedValue(int progress) {
        int value = valueFromProgress(progress);
        return snapToStep(value);
    }

    private int snapToStep(int value) {
        // Snap to discrete values
        value = Math.min(getMax(), Math.max(getMin(), value));
        if (getSeekBarIncrement() > 1) {
            value -= value % getSeekBarIncrement();
        }
        return value;
    }

    public interface SeekBarValueSource {
        public String formatSummary(int progress);

        public int getDefaultValue(String key);

        public int getStoredValue(String key);

        public void saveValue(int value, String key);

        void setCurrentValue(int progress);
    }

}
