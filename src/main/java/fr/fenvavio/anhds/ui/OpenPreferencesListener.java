package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenPreferencesListener
    implements android.content.DialogInterface.OnClickListener
{

    OpenPreferencesListener(LoadingActivity loadingactivity)
    {
        super();
        activity = loadingactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(activity, NhdsPreferences.class);
        // The preferences screen returns to LoadingActivity with request code 1. The dialog is not
        // dismissed here.
        activity.startActivityForResult(intent, 1);
    }

    final LoadingActivity activity;
}
