package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class ExitDialogListener
    implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnCancelListener
{

    ExitDialogListener(UpdateActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog is cancelled before the activity that owns it finishes.
        dialog.cancel();
        activity.finish();
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Back on the dialog leaves the update screen too, rather than an empty one on top.
        activity.finish();
    }

    final UpdateActivity activity;
}
