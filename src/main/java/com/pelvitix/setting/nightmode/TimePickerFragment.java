/*
 * Shows a dialog with two tabs for editing a night-mode on-time and off-time. Two TimeBeans arrive
 * through the fragment arguments and feed two TimePickers, of which only the one for the selected
 * tab is visible. While the fragment is resumed, a handler polls the visible picker every 100 ms
 * and writes its hour and minute into the matching bean. OK passes both beans to the listener, and
 * Cancel drops the listener without calling it.
 */
package com.pelvitix.setting.nightmode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;
import com.ixlefen.network.beans.BeanBase;

import app.log.DebugLog;

public class TimePickerFragment extends AppCompatDialogFragment implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private TimePicker onTimePicker, offTimePicker;

    /**
     * Both beans are read from the arguments in onCreate. initViews dereferences onTimeBean, so
     * the arguments must hold a non-null "param_on".
     */
    private TimeBean onTimeBean, offTimeBean;

    /**
     * 0 selects the on-time tab, picker and bean; any other value selects the off-time ones.
     */
    private int selectedTab;

    /**
     * Held only on this instance and not in the arguments, so a fragment recreated from saved
     * state starts with a null listener, and OK then does nothing.
     */
    private TimeSetListener timeSetListener;

    public static TimePickerFragment newInstance(TimeBean onTime, TimeBean offTime, TimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setTimeSetListener(listener);
        Bundle args = new Bundle();
        args.putParcelable("param_on", onTime);
        args.putParcelable("param_off", offTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onTimeBean = getArguments().getParcelable("param_on");
            offTimeBean = getArguments().getParcelable("param_off");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog hosts the view through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_time_picker, null, false);
        initViews(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dropping the listener means onTimeSet is never called; the edits stay only in
                // this fragment's beans.
                if (timeSetListener != null) {
                    timeSetListener = null;
                }
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (timeSetListener != null) {
                    // Both beans are passed, including the one whose tab was never opened, which
                    // keeps its incoming values.
                    timeSetListener.onTimeSet(onTimeBean, offTimeBean);
                    // Clearing the listener makes onTimeSet fire at most once per listener.
                    timeSetListener = null;
                }
            }
        });
        return builder.create();
    }

    /**
     * Holds this fragment only weakly, so pending messages do not keep a discarded fragment alive.
     */
    private Handler mHandler = new TimePickerHandler(this);

    /**
     * Reads the on picker first, then overwrites the values with the off picker's when tab 1 is
     * selected. For example, with tab 1 showing 06:30, offTimeBean becomes hour 6 and minute 30.
     * The pre-M getters return boxed Integers.
     */
    private void saveTimePickerValues() {
        int hour, minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = onTimePicker.getHour();
            minute = onTimePicker.getMinute();
            if (selectedTab == 1) {
                hour = offTimePicker.getHour();
                minute = offTimePicker.getMinute();
            }
        } else {
            hour = onTimePicker.getCurrentHour();
            minute = onTimePicker.getCurrentMinute();
            if (selectedTab == 1) {
                hour = offTimePicker.getCurrentHour();
                minute = offTimePicker.getCurrentMinute();
            }
        }
        if (selectedTab == 0) {
            onTimeBean.setHourOfDay(hour);
            onTimeBean.setMinute(minute);
        } else {
            offTimeBean.setHourOfDay(hour);
            offTimeBean.setMinute(minute);
        }
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        onTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
        // The 12- or 24-hour display follows the system setting, but the picker still reports
        // hours as 0–23.
        onTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        offTimePicker = (TimePicker) view.findViewById(R.id.timePicker2);
        offTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        // Only the on picker is seeded here. The off picker is seeded by updatePickerValues(204)
        // when tab 1 is selected, which happens before any poll reads it because both run on the
        // same handler thread.
        int hour = onTimeBean.getHourOfDay();
        int min = onTimeBean.getMinute();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onTimePicker.setHour(hour);
            onTimePicker.setMinute(min);
        } else {
            onTimePicker.setCurrentHour(hour);
            onTimePicker.setCurrentMinute(min);
        }
        tabLayout.addTab(tabLayout.newTab().setText(R.string.turn_on_title));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.turn_off_title));
        // Registered after both tabs are added, so adding them does not call onTabSelected(), and selectedTab
        // keeps its default 0.
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the polling loop; each 1001 message reposts itself from TimePickerHandler.
        mHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending 1001 messages are removed so the loop stops; otherwise it would keep reposting
        // after the fragment is paused.
        mHandler.removeMessages(1001);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // This must be set before updatePickerValues, which picks the target picker from
        // selectedTab.
        selectedTab = tab.getPosition();
        if (selectedTab == 0) {
            onTimePicker.setVisibility(View.VISIBLE);
            offTimePicker.setVisibility(View.GONE);
            // 203 and 204 are passed as time types; 203 reads onTimeBean and any other value reads
            // offTimeBean.
            updatePickerValues(203);
        } else {
            onTimePicker.setVisibility(View.GONE);
            offTimePicker.setVisibility(View.VISIBLE);
            updatePickerValues(204);
        }
    }

    /**
     * The bean comes from timeType, while the picker comes from selectedTab; onTabSelected always
     * passes a matching pair.
     */
    private void updatePickerValues(int timeType) {
        int hour, min;
        if (timeType == 203) {
            hour = onTimeBean.getHourOfDay();
            min = onTimeBean.getMinute();
        } else {
            hour = offTimeBean.getHourOfDay();
            min = offTimeBean.getMinute();
        }

        DebugLog.warn("设置timePicker参数---》" + hour + " " + min);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (selectedTab == 0) {
                onTimePicker.setHour(hour);
                onTimePicker.setMinute(min);
            } else {
                offTimePicker.setHour(hour);
                offTimePicker.setMinute(min);
            }
        } else {
            if (selectedTab == 0) {
                onTimePicker.setCurrentHour(hour);
                onTimePicker.setCurrentMinute(min);
            } else {
                offTimePicker.setCurrentHour(hour);
                offTimePicker.setCurrentMinute(min);
            }
        }
    }

    /**
     * The selection is handled only in onTabSelected; an unselected or reselected tab needs no
     * change.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    // Keeps copying the visible picker's time into its bean while the dialog is resumed.
    private static final class TimePickerHandler extends WeakRefHandler<TimePickerFragment> {

        private TimePickerHandler(TimePickerFragment host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            final TimePickerFragment followDialog = getOwnerInstance();
            // A null owner means the fragment is gone; returning without reposting also ends the
            // loop.
            if (followDialog == null) {
                return;
            }

            switch (msg.what) {
                case 1001:
                    followDialog.saveTimePickerValues();
                    // Reposting keeps the visible picker's value in its bean within about 100 ms
                    // of each change.
                    followDialog.mHandler.sendEmptyMessageDelayed(1001, 100);
                    break;
            }
        }
    }


    public void setTimeSetListener(TimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    public interface TimeSetListener {
        void onTimeSet(TimeBean onTime, TimeBean offTime);
    }

    /**
     * Parcelable carrier for one clock time. The fragment edits only hourOfDay and minute; id and
     * timeInMillis pass through unchanged.
     */
    public static class TimeBean extends BeanBase implements Parcelable {
        private int id;
        private long timeInMillis;
        private int hourOfDay;
        private int minute;

        /**
         * timeInMillis stays 0 with this constructor.
         */
        public TimeBean(int id, int hourOfDay, int minute) {
            this.id = id;
            this.hourOfDay = hourOfDay;
            this.minute = minute;
        }

        /**
         * The field order here must match writeToParcel exactly (id, timeInMillis, hourOfDay,
         * minute), or the values are read into the wrong fields.
         */
        protected TimeBean(Parcel in) {
            id = in.readInt();
            timeInMillis = in.readLong();
            hourOfDay = in.readInt();
            minute = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeLong(timeInMillis);
            dest.writeInt(hourOfDay);
            dest.writeInt(minute);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getTimeInMillis() {
            return timeInMillis;
        }

        public void setTimeInMillis(long timeInMillis) {
            this.timeInMillis = timeInMillis;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public void setHourOfDay(int hourOfDay) {
            this.hourOfDay = hourOfDay;
        }

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        @Override
        public String toString() {
            return "TimeBean{" +
                    "id=" + id +
                    ", timeInMillis=" + timeInMillis +
                    ", hourOfDay=" + hourOfDay +
                    ", minute=" + minute +
                    '}';
        }

        /**
         * getParcelable uses this creator to rebuild a TimeBean from the arguments bundle.
         */
        public static final Parcelable.Creator<TimeBean> CREATOR = new Parcelable.Creator<TimeBean>() {
            @Override
            public TimeBean createFromParcel(Parcel in) {
                return new TimeBean(in);
            }

            @Override
            public TimeBean[] newArray(int size) {
                return new TimeBean[size];
            }
        };
    }
}
