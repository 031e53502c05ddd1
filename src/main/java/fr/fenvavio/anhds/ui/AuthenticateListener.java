/*
 * Handles the positive button of a login dialog: it reads the username and password typed into the
 * dialog's view, starts a CheckTask on the activity's network thread with the activity as
 * callback, and shows a short in-progress toast.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.actions.callback.CheckTask;

/**
 * Calls the authentication process
 */
final class AuthenticateListener implements DialogInterface.OnClickListener {
	final NhdsActivity activity;
	final View dialogView;

	AuthenticateListener(NhdsActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;		
	}

	/**
	 * Calls the authentication process
	 * 
	 * @param dialog Calling dialog
	 * @param which Clicked item
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		EditText usernameEditText = (EditText) this.dialogView.findViewById(R.id.usernameET);
		EditText passwordEditText = (EditText) this.dialogView.findViewById(R.id.passwordET);
		
		// Index 0 holds the username and index 1 the password, exactly as typed and possibly
		// empty.
		String credentials[] = new String[2];
		credentials[0] = usernameEditText.getText().toString();
		credentials[1] = passwordEditText.getText().toString();

		CheckTask task = new CheckTask(this.activity.networkThread);
		// The callback is set before execute so the task's result can be delivered to the
		// activity.
		task.setCallback(this.activity);
		task.execute(credentials);
		android.widget.Toast.makeText(this.activity, this.activity.getResources().getString(R.string.authentication_in_progress), android.widget.Toast.LENGTH_SHORT).show();
	}
}
