package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.actions.login.LoginTask;
import fr.fenvavio.anhds.ui.dialog.CommentDialogFragment;

/**
 * Sends the command with the entered comment and displays a Toast. 
 */
final class SendInputCommandListener implements DialogInterface.OnClickListener {
	final NhdsActivity activity;
	final CommentDialogFragment inputDialog;
	final String confId;

	SendInputCommandListener(NhdsActivity activity, CommentDialogFragment inputDialog, String confId) {
		this.activity = activity;
		this.inputDialog = inputDialog;
		this.confId = confId;
	}

	/**
	 * Sends the comment to the associated config
	 * @param dialog The calling dialog
	 * @param which Which button is pushed
	 */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Getting the text to send
        EditText comments = this.inputDialog.getCommentEditText();
        
		// Array order is config id, author, comment.
		String taskParams[] = new String[3];
		taskParams[0] = this.confId;
		taskParams[1] = this.activity.application.getLocationService().getUsername();
		// The comment is read when the button is pressed.
		taskParams[2] = comments.getText().toString();
		new LoginTask(this.activity.networkThread).execute(taskParams);
		// The toast appears once the task starts, not when it completes.
		android.widget.Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.command_sent), android.widget.Toast.LENGTH_SHORT).show();		
    }
}
