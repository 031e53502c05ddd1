/*
 * Click handler that returns the user to the end-date step through the activity. It carries the
 * values captured at construction, so nothing already chosen is lost.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.Date;

final class DowntimeEditListener implements DialogInterface.OnClickListener {

    final NhdsActivity activity;
    final String name;
    final String description;
    final Date startDate;
    final Date endDate;
    final String comment;

    DowntimeEditListener(NhdsActivity activity, final String name, final String description, final Date startDate, final Date endDate, String comment) {
        this.activity = activity;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // startDate is passed twice: once in its own position and again as the fifth argument.
        this.activity.showDowntimeEndDateDialog(name, description, startDate, endDate, startDate, comment);
    }
}
