/*
 * Dialog button listener that sends its stored command as the only parameter of an ActivateTask on
 * the activity's network thread and confirms with a toast.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.actions.account.ActivateTask;

/**
 * Sends the command and displays a Toast. 
 */
final class SendCommandListener implements DialogInterface.OnClickListener {
    final NhdsActivity activity;
    final String command;
    
    SendCommandListener(NhdsActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    /**
     * Sends the command if the user presses "Send".
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) { 
        String taskParams[] = new String[1];
        taskParams[0] = command;
        new ActivateTask(this.activity.networkThread).execute(taskParams);
        // The toast is shown right after execute, before the task has finished, so it confirms
        // sending, not success.
        android.widget.Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.command_sent), android.widget.Toast.LENGTH_SHORT).show();
    }
}
