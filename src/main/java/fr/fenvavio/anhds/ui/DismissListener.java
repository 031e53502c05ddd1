/*
 * Dialog button handler that only dismisses its dialog. The LoadingActivity it holds is never used
 * in onClick.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class DismissListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissListener(LoadingActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final LoadingActivity activity;
}
