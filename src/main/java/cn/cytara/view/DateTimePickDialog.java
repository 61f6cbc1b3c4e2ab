package cn.cytara.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date (and time) picker dialog. It starts at the given date ("yyyy-M-d", optionally followed by
 * " H:m"); setTimePicker sets the visibility of the time part. On "确定" the picked value is written
 * into the given TextView as "yyyy-M-d", or "yyyy-M-d H:mm" while the time part is shown.
 */
public class DateTimePickDialog {
    private final Activity activity;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateTimePickDialog(Activity activity, String initDateTime) {
        this.activity = activity;
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        Calendar calendar = Calendar.getInstance();
        try {
            String[] dateTime = initDateTime.trim().split(" ");
            String[] date = dateTime[0].split("-");
            calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            if (dateTime.length > 1) {
                String[] time = dateTime[1].split(":");
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            }
        } catch (Exception e) {
            // not a date: the picker starts today
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    /** Visibility of the time part (View.VISIBLE / View.GONE). */
    public void setTimePicker(int visibility) {
        timePicker.setVisibility(visibility);
    }

    public AlertDialog dateTimePicKDialog(final TextView inputText) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (datePicker.getParent() != null) ((ViewGroup) datePicker.getParent()).removeAllViews();
        layout.addView(datePicker);
        layout.addView(timePicker);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
                        if (timePicker.getVisibility() == android.view.View.VISIBLE) {
                            text += " " + timePicker.getHour() + ":" + String.format("%02d", timePicker.getMinute());
                        }
                        inputText.setText(text);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return dialog;
    }
}
