package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class ExitDialogListener
    implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnCancelListener
{

    ExitDialogListener(UpdateActivity updateactivity)
    {
        super();
        activity = updateactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The dialog is cancelled before the activity that owns it finishes.
        dialoginterface.cancel();
        activity.finish();
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // Back on the dialog leaves the update screen too, rather than an empty one on top.
        activity.finish();
    }

    final UpdateActivity activity;
}
