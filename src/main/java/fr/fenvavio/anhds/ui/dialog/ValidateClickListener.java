/*
 * Validate-button handler. When the end date is after the start date, it packs the downtime into
 * five strings and runs a RegisterTask with the dialog's network client. It then shows the
 * command_sent toast.
 */
package fr.fenvavio.anhds.ui.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.actions.account.RegisterTask;

final class ValidateClickListener implements DialogInterface.OnClickListener {

    final DowntimeValidationDialog dialog;

    ValidateClickListener(DowntimeValidationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The comparison is strict: an end equal to or earlier than the start sends nothing and
        // shows no toast.
        if (this.dialog.endDate.after(this.dialog.startDate)) {
            String[] taskParams = new String[5];
            taskParams[0] = this.dialog.description;
            // Start and end are sent in seconds since the epoch
            taskParams[1] = Long.toString(this.dialog.startDate.getTime() / 1000L);
            // Integer division drops the leftover milliseconds, so for example 1999 ms becomes
            // "1".
            taskParams[2] = Long.toString(this.dialog.endDate.getTime() / 1000L);
            taskParams[3] = this.dialog.app.getLocationService().getUsername();
            taskParams[4] = this.dialog.comment;

            RegisterTask task = new RegisterTask(this.dialog.commandSender);
            task.execute(taskParams);

            // The toast is shown right after execute returns, without reading any result from the
            // task.
            Toast.makeText(this.dialog.getActivity(), this.dialog.getResources().getString(R.string.command_sent), Toast.LENGTH_SHORT).show();
        }
    }
}
