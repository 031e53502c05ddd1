/*
 * Dialog button handler whose onClick does nothing, so the button only closes the dialog by
 * AlertDialog's default. The activity field is never used.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

final class NoOpListener
    implements android.content.DialogInterface.OnClickListener
{

    NoOpListener(NhdsActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    final NhdsActivity activity;
}
