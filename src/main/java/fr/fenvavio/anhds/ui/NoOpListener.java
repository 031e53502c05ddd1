package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

/**
 * Button handler that does nothing beyond the dialog's own button handling.
 */
final class NoOpListener
    implements android.content.DialogInterface.OnClickListener
{

    NoOpListener(NhdsActivity nhdsactivity)
    {
        super();
        activity = nhdsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final NhdsActivity activity;
}
