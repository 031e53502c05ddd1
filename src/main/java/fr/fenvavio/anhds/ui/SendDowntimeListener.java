/*
 * Dialog button listener that sends a one-hour downtime for its stored command through a
 * RegisterTask on the activity's network thread, then shows a sent toast.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.actions.account.RegisterTask;

/**
 * Sends a downtime command starting now and lasting one hour.
 */
final class SendDowntimeListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    final String command;
    
    SendDowntimeListener(NhdsActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    /**
     * Sends the downtime command if the user presses "Send".
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String taskParams[] = new String[5];
        taskParams[0] = this.command;
        // Times are Unix seconds: the start is now and the end is the start plus 3600, so a start
        // of 1000 gives an end of 4600.
        taskParams[1] = Long.toString(System.currentTimeMillis() / 1000L);
        taskParams[2] = Long.toString((System.currentTimeMillis() / 1000L) + 3600L);
        // Array order is command, start, end, username from the location service, then a comment
        // built from the 3600-second duration.
        taskParams[3] = this.activity.application.getLocationService().getUsername();
        taskParams[4] = this.activity.getResources().getString(R.string.prepared_downtime_comment, 3600);
        new RegisterTask(this.activity.networkThread).execute(taskParams);
        android.widget.Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.command_sent), android.widget.Toast.LENGTH_SHORT).show();
    }
}
