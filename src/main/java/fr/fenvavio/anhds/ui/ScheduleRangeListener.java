/*
 * Dialog button listener for the end-date step of downtime scheduling. It builds the picked end
 * date and either moves on to the comment dialog or, if that date falls before the stored start
 * date, warns and reopens the end-date dialog.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.dialog.DateTimeDialogFragment;

import java.util.Date;

/** 
 * Listener for the end date selection of a scheduled event.
 */
final class ScheduleRangeListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    final DateTimeDialogFragment dialog;
    final Date startDate;
    final String name;
    final String description;
    final String comment;
    
    ScheduleRangeListener(NhdsActivity activity, DateTimeDialogFragment dialog, Date startDate, String name, String description, String comment) {
        this.activity = activity;
        this.dialog = dialog;
        this.startDate = startDate;
        this.name = name;
        this.description = description;
        this.comment = comment;
    }

    /** Schedules the event, or asks again for the end date if it is before the start date */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Date chosenDate = Tools.makeDate(dialog.getTimePicker().getCurrentHour(),
                dialog.getTimePicker().getCurrentMinute(),
                dialog.getDatePicker().getDayOfMonth(),
                dialog.getDatePicker().getMonth(),
                dialog.getDatePicker().getYear());
        // before is strict, so an end equal to the start is accepted; for example, with a start of
        // 10:00, a pick of 9:30 is refused and a pick of 10:00 passes.
        if (chosenDate.before(this.startDate)) {
            android.widget.Toast.makeText(this.activity, this.activity.getResources().getString(R.string.end_date_before_start_date_alert), android.widget.Toast.LENGTH_SHORT).show();
            // The rejected pick goes back in the fourth position and the start date in the third
            // and fifth, so the start survives the retry.
            this.activity.showDowntimeEndDateDialog(this.name, this.description, this.startDate, chosenDate, this.startDate, this.comment);
        } else {
            this.activity.showDowntimeCommentDialog(this.name, this.description, this.startDate, chosenDate, this.comment);
        }
    }
}
