package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

/**
 * Listener that does nothing when a confirmation dialog box is clicked.
 */
final class NoopClickListener implements DialogInterface.OnClickListener {

	/**
	 * AlertDialog buttons close the dialog themselves, so nothing else is needed.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) { }
	final NhdsActivity activity;
	
	NoopClickListener(NhdsActivity activity) {
		this.activity = activity;
	}
}
