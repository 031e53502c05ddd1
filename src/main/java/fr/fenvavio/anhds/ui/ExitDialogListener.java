package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class ExitDialogListener
    implements android.content.DialogInterface.OnClickListener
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

    final UpdateActivity activity;
}
