package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class DismissListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissListener(LoadingActivity loadingactivity)
    {
        super();
        activity = loadingactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Closes only the dialog. The loading activity keeps running.
        dialoginterface.dismiss();
    }

    final LoadingActivity activity;
}
