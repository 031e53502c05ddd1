package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.h.ApkDownloadTask;

/**
 * Starts an APK download task with the single argument "apk", tells the user, and closes the
 * dialog and the activity.
 */
final class DownloadUpdateListener
    implements android.content.DialogInterface.OnClickListener
{

    DownloadUpdateListener(UpdateActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        (new ApkDownloadTask(activity.app)).execute(new String[] {
            "apk"
        });
        // The long toast is shown right after the task is started, not when the download ends.
        Toast.makeText(activity, R.string.downloading_update_message, Toast.LENGTH_LONG).show();
        dialog.dismiss();
        // The task runs on the application context, so the dialog-only activity can go at once.
        activity.finish();
    }

    final UpdateActivity activity;
}
