/*
 * Final confirmation dialog for a downtime. setDowntime stores the name, description, dates and
 * comment, along with the application, network client and formatter. onCreateDialog shows these
 * values read-only and attaches three buttons. Validate sends the downtime through
 * ValidateClickListener, cancel goes to CancelClickListener, and the neutral button uses whatever
 * text and listener the caller supplied. The data fields are package-visible so that
 * ValidateClickListener can read them from the fragment.
 */
package fr.fenvavio.anhds.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.system.Tools;

import java.util.Date;

public final class DowntimeValidationDialog extends DialogFragment {

    private String neutralText;
    private String title;

    String description;
    Date startDate;
    Date endDate;
    String comment;

    NhdsApplication app;
    NetworkClient commandSender;

    private Tools formatter;

    private DialogInterface.OnClickListener neutralListener;

    /**
     * Only delegates to the superclass, so the dialog's content comes from onCreateDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Only stores the values; the neutral button is always added in onCreateDialog, using these
     * values as they stand at build time.
     */
    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
    }

    /**
     * Must be called before the dialog is built, because onCreateDialog reads every one of these values.
     */
    public void setDowntime(String name, String description, Date startDate, Date endDate, String comment, NhdsApplication app, NetworkClient commandSender, Tools formatter) {
        title = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.comment = comment;
        this.app = app;
        this.commandSender = commandSender;
        this.formatter = formatter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Both dates are shown through Tools.formatDate with a day/month/year pattern and 24-hour
        // time.
        View dtView = inflater.inflate(R.layout.downtime_validation, null);

        ((TextView) dtView.findViewById(R.id.downtime_validation__description)).setText(this.description);
        ((TextView) dtView.findViewById(R.id.start_date)).setText(Tools.formatDate(this.startDate, "dd/MM/yyyy HH:mm"));
        ((TextView) dtView.findViewById(R.id.end_date)).setText(Tools.formatDate(this.endDate, "dd/MM/yyyy HH:mm"));

        TextView textView = (TextView) dtView.findViewById(R.id.comment);

        // A null or empty comment is replaced by the no_comment string in bold italic, so the
        // field is never blank.
        if ((this.comment == null) || this.comment.isEmpty()) {
            textView.setText(this.getResources().getString(R.string.no_comment));
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
        } else {
            textView.setText(this.comment);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ndsw_icon);
        // The title joins the downtime name and the localized validation label with " - ".
        builder.setTitle(this.title + " - " + this.getResources().getString(R.string.validation));
        builder.setView(dtView);
        builder.setPositiveButton(this.getResources().getString(R.string.validate), new ValidateClickListener(this));
        builder.setNeutralButton(this.neutralText, this.neutralListener);
        builder.setNegativeButton(this.getResources().getString(R.string.cancel), new CancelClickListener(this));

        return builder.create();
    }
}
