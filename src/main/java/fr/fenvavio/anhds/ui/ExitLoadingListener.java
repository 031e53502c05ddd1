/*
 * Dialog button that sends message 1 to NhdsActivity's static eventHandler, then finishes the
 * LoadingActivity. The dialog itself is not dismissed here.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class ExitLoadingListener
    implements android.content.DialogInterface.OnClickListener
{

    ExitLoadingListener(LoadingActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The message goes out before finish(), so the handler is notified while this activity
        // still exists.
        NhdsActivity.eventHandler.sendEmptyMessage(1);
        activity.finish();
    }

    final LoadingActivity activity;
}
