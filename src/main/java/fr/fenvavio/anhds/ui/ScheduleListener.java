package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.dialog.DateTimeDialogFragment;

import java.util.Date;

/** 
 * Listener for the start date selection of a scheduled event.
 */
final class ScheduleListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    final DateTimeDialogFragment dialog;
    final Date startDate;
    final String name;
    final String description;
    final String comment;
    
    ScheduleListener(NhdsActivity activity, DateTimeDialogFragment dialog, Date startDate, String name, String description, String comment) {
        this.activity = activity;
        this.dialog = dialog;
        this.startDate = startDate;
        this.name = name;
        this.description = description;
        this.comment = comment;
    }

    /** Uses the chosen date as start date; the end date defaults to one hour later when none is set */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Arguments go as hour, minute, day, month, year; the month comes from DatePicker, which
        // counts from 0.
        Date chosenDate = Tools.makeDate(dialog.getTimePicker().getCurrentHour(),
                dialog.getTimePicker().getCurrentMinute(),
                dialog.getDatePicker().getDayOfMonth(),
                dialog.getDatePicker().getMonth(),
                dialog.getDatePicker().getYear());
        // A stored date fills the fourth argument of showDowntimeEndDateDialog as it is.
        if (this.startDate != null) {
            this.activity.showDowntimeEndDateDialog(this.name, this.description, chosenDate, this.startDate, chosenDate, this.comment);
        } else {
            // Without a stored date, the fourth argument is the chosen date plus 3600000 ms, e.g.
            // 14:00 gives 15:00.
            this.activity.showDowntimeEndDateDialog(this.name, this.description, chosenDate, new Date(chosenDate.getTime() + 3600000L), chosenDate, this.comment);
        }
    }
}
