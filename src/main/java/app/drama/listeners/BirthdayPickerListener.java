/*
 * Turns the date picked in the birthday dialog into a year-month-day string for the profile
 * screen.
 */
package app.drama.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.elsavel.drama.ui.DatumActivity;

import java.util.Locale;

/**
 * 生日选择器监听器
 */
public final class BirthdayPickerListener implements DatePickerDialog.OnDateSetListener {

    public final DatumActivity activity;

    public BirthdayPickerListener(DatumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        int i = DatumActivity.ZERO;
        DatumActivity activity = this.activity;
        activity.getClass();
        // Picker months start at 0, so month 0 is written "01" and day 5 becomes "05"; the string
        // is also stored in birthday, which the save action compares before sending.
        String dateStr = activity.birthday = String.format(Locale.CHINA, "%04d-%02d-%02d", year, (month + 1), day);
        // 更新生日显示
        activity.birthdayView.setText(dateStr);
    }
}
