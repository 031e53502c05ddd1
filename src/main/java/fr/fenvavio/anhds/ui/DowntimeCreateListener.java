/*
 * Click handler that reopens the downtime comment dialog through the activity. It passes back the
 * name, description, dates and comment captured when the listener was built, so earlier input is
 * restored.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import java.util.Date;

final class DowntimeCreateListener implements DialogInterface.OnClickListener {
    final String name;
    final String description;
    final Date startDate;
    final Date endDate;
    final String comment;
    final NhdsActivity activity;

    DowntimeCreateListener(NhdsActivity activity, String name, String description, Date startDate, Date endDate, String comment) {
        this.activity = activity;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showDowntimeCommentDialog(this.name, this.description, this.startDate, this.endDate, this.comment);
    }
}
