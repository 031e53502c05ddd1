package fr.fenvavio.anhds.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;

import fr.fenvavio.anhds.ComponentHolder;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.R;

/**
 * Displays a dialog box informing the user that an update is available.
 */
public class UpdateActivity extends Activity {
    public NhdsApplication app;
    private AlertDialog dialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The component is initialised before onStart builds the dialog.
        ComponentHolder.INSTANCE.getComponent().inject(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Resources resources = getResources();

		// Built in onStart, so the dialog appears again each time the activity comes back to the
		// foreground; onStop dismisses the one shown before.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(resources.getString(R.string.update_is_available_message));
		builder.setPositiveButton(resources.getString(R.string.update),	new DownloadUpdateListener(this))
				.setNegativeButton(resources.getString(R.string.cancel), new ExitDialogListener(this))
				.setOnCancelListener(new ExitDialogListener(this));
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dialog.dismiss();
	}
}
