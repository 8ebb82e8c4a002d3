/*
 * Builds a date or date-time picker from five numeric wheels found in the given view.
 * initDateTimePicker must run before getTime, because it looks up and fills the wheels.
 * screenheight must be set before that call for it to change the text size. The year and month
 * wheels share a listener that rebuilds the day wheel with the chosen month's length. getTime
 * turns wheel indices back into a formatted string by adding each wheel's starting value.
 */
package com.nortavo.kuaidian.model;

import android.view.View;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.WheelAdapter;
import com.nortavo.kuaidian.customerview.WheelView;
import com.nortavo.kuaidian.listener.OnWheelChangedListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker made of the wheels year, month, day, hour and min of the layout
 * timepicker_wheelview. Without time only the date wheels are shown. The day wheel follows the
 * length of the chosen month.
 */
public class WheelMain {

    /**
     * The year wheel covers 1990 through 2100, which is 111 items, and index = year - START_YEAR.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private boolean hasSelectTime;
    /** Screen height in pixels; the wheels' text size is taken from it. */
    public int screenheight;

    public WheelMain(View view, boolean hasSelectTime) {
        this.view = view;
        this.hasSelectTime = hasSelectTime;
    }

    /**
     * Shows the given moment on the wheels; month counts from 0 as in Calendar.
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
        wv_year.setCyclic(false);
        wv_year.setLabel("年");
        // Example: 2024 becomes index 34.
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%d"));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // month counts from 0 as in Calendar, and the wheel's values start at 1, so month 0 shows
        // as 1.
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) view.findViewById(R.id.day);
        // The day wheel starts with as many days as the given month has, e.g. 29 for year 2024,
        // month 1 (February).
        wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(year, month), "%d"));
        wv_day.setCyclic(true);
        wv_day.setLabel("日");
        // day counts from 1, so its index is day - 1.
        wv_day.setCurrentItem(day - 1);

        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wv_hours.setCyclic(true);
        wv_hours.setLabel("时");
        // Hours and minutes start at 0, so each value is its own index.
        wv_hours.setCurrentItem(h);

        wv_mins = (WheelView) view.findViewById(R.id.min);
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setLabel("分");
        wv_mins.setCurrentItem(m);

        // The time wheels are still filled when hidden; getTime then ignores them.
        if (!hasSelectTime) {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }

        // A new year or month changes the number of days.
        OnWheelChangedListener dateListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the year as index + START_YEAR and the month as its 0-based index.
                // Example: year index 34 with month index 1 gives 29 days.
                wv_day.setAdapter(new NumericWheelAdapter(1,
                        getDaysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem()), "%d"));
            }
        };
        wv_year.addChangingListener(dateListener);
        wv_month.addChangingListener(dateListener);

        // When screenheight was never set (0), the wheels keep their own text size.
        if (screenheight > 0) {
            // The integer division runs first: a height of 1920 gives 1920 / 100 = 19, times 3 =
            // 57.
            int textSize = screenheight / 100 * 3;
            wv_year.TEXT_SIZE = textSize;
            wv_month.TEXT_SIZE = textSize;
            wv_day.TEXT_SIZE = textSize;
            wv_hours.TEXT_SIZE = textSize;
            wv_mins.TEXT_SIZE = textSize;
        }
    }

    /**
     * The chosen moment as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without time.
     */
    public String getTime() {
        // Turns indices back into values. Example: year index 34, month index 1 and day index 8
        // give "2024-02-09".
        String date = String.format(Locale.US, "%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
        if (!hasSelectTime) {
            return date;
        }
        // Pads hours and minutes to two digits, e.g. "2024-02-09 07:05".
        return date + String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
    }

    private static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the year, the month and day 1 are set.
        calendar.clear();
        calendar.set(year, month, 1);
        // getActualMaximum gives the month's real length, counting leap years, so February yields
        // 28 or 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The whole numbers from min to max, written with format.
     */
    private static class NumericWheelAdapter implements WheelAdapter {

        private final int minValue;
        private final int maxValue;
        private final String format;

        NumericWheelAdapter(int minValue, int maxValue, String format) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.format = format;
        }

        @Override
        public int getItemsCount() {
            // The range includes both ends: 1..12 gives 12 items.
            return maxValue - minValue + 1;
        }

        @Override
        public String getItem(int index) {
            // An index outside the range yields null instead of a value outside min..max.
            if (index >= 0 && index < getItemsCount()) {
                return String.format(Locale.US, format, minValue + index);
            }
            return null;
        }

        @Override
        public int getMaximumLength() {
            // Only the first and last labels are measured. For these ascending, non-negative
            // ranges they hold the longest text: 0..23 with "%02d" gives 2.
            return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
        }
    }
}
