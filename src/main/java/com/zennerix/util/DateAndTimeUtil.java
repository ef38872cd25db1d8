package com.zennerix.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker dialogs that answer with a whole Date.
 */
public class DateAndTimeUtil {

    public interface OnDatePickedListener {
        void onDatePicked(Date pickedDate);
    }

    public interface OnTimePickedListener {
        void onTimePicked(Date pickedTime);
    }

    /**
     * The picked day keeps the time of day of date. Without a date the picker opens on today, and
     * the day starts at 00:00 for a start date or ends at 23:59 otherwise. minDate and maxDate,
     * when given, bound the choice.
     */
    public static void showDatePicker(FragmentActivity activity, final Date date, Date minDate, Date maxDate,
                                      final boolean isStartDate, final OnDatePickedListener listener) {
        final Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, isStartDate ? 0 : 23);
            calendar.set(Calendar.MINUTE, isStartDate ? 0 : 59);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                listener.onDatePicked(calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate != null)
            dialog.getDatePicker().setMinDate(minDate.getTime());
        if (maxDate != null)
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        dialog.show();
    }

    /**
     * The picked time on the day of date. The picker opens on the time of date when that time is
     * already shown, otherwise on the current time.
     */
    public static void showTimePicker(FragmentActivity activity, final Date date, boolean showingExistingTime,
                                      final OnTimePickedListener listener) {
        final Calendar calendar = Calendar.getInstance();
        Calendar initial = Calendar.getInstance();
        calendar.setTime(date);
        if (showingExistingTime)
            initial.setTime(date);
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.onTimePicked(calendar.getTime());
            }
        }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show();
    }
}
