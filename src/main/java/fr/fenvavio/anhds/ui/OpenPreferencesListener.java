package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

final class OpenPreferencesListener
    implements android.content.DialogInterface.OnClickListener
{

    OpenPreferencesListener(LoadingActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(activity, NhdsPreferences.class);
        // The preferences screen returns to LoadingActivity with request code 1. The dialog is not
        // dismissed here. The first launch ends now, so the onStart that runs on the way back
        // starts the session with what the user set instead of wiping it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("firstLaunch", false).commit();
        activity.startActivityForResult(intent, 1);
    }

    final LoadingActivity activity;
}
