// Replacement for Android-PickerView's TimePickerView: a date picker on Android's DatePickerDialog showing the year, month and day columns that setType asks for.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String title;
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Year, month, day, hour, minute, second; only the first three can be shown here. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The dialog shows the platform's own column labels. */
        public Builder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
            return this;
        }

        /**
         * Ignored here, whereas the library uses it to draw the unit labels only on the selected
         * row.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private Calendar date;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        this.date = builder.date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    /** On confirm the listener gets the chosen date at midnight; a hidden month or day counts as the first. */
    public void show() {
        final boolean[] type = builder.type;
        Calendar c = date != null ? date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(builder.context, android.R.style.Theme_Holo_Light_Dialog,
                (picker, year, month, day) -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.clear();
                    chosen.set(year, type[1] ? month : 0, type[2] ? day : 1);
                    if (builder.listener != null) {
                        builder.listener.onTimeSelect(chosen.getTime(), picker);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        if (builder.start != null) {
            picker.setMinDate(builder.start.getTimeInMillis());
        }
        if (builder.end != null) {
            picker.setMaxDate(builder.end.getTimeInMillis());
        }
        String[] columns = {"year", "month", "day"};
        for (int i = 0; i < columns.length; i++) {
            // A column whose id the platform picker does not have stays visible even when type
            // hides it, so hidden columns may still show here.
            View column = picker.findViewById(Resources.getSystem().getIdentifier(columns[i], "id", "android"));
            if (column != null && !type[i]) {
                column.setVisibility(View.GONE);
            }
        }
        if (builder.title != null) {
            dialog.setTitle(builder.title);
        }
        dialog.show();
    }
}
