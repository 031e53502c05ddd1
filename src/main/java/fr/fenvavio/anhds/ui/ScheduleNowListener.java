/*
 * Dialog button listener for the downtime scheduling flow. It reads the picked date and time from
 * its DateTimeDialogFragment and reopens the start-date dialog with the current moment, the stored
 * date and the pick.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.dialog.DateTimeDialogFragment;

import java.util.Date;

/** 
 * Listener that uses the current date as start date of an event.
 */
final class ScheduleNowListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    final DateTimeDialogFragment dialog;
    final String name;
    final String description;
    final Date date;
    final String comment;
    
    ScheduleNowListener(NhdsActivity activity, DateTimeDialogFragment dialog, String name, String description, Date date, String comment) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
        this.description = description;
        this.date = date;
        this.comment = comment;
    }

    /** Passes the current date as start date along with the chosen date */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // makeDate takes hour, minute, day, month and year in that order; the month is
        // DatePicker's zero-based value, passed as is.
        Date chosenDate = Tools.makeDate(dialog.getTimePicker().getCurrentHour(),
                dialog.getTimePicker().getCurrentMinute(),
                dialog.getDatePicker().getDayOfMonth(),
                dialog.getDatePicker().getMonth(),
                dialog.getDatePicker().getYear());
        // new Date() is taken at click time, not when the listener was built.
        this.activity.showDowntimeStartDateDialog(this.name, this.description, new Date(), this.date, chosenDate, this.comment);
    }
}
