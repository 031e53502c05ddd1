/*
 * Positive-button handler for the comment step: it reads the typed comment, then opens a
 * validation dialog carrying the downtime values and that comment. The validation dialog's neutral
 * "back" button is wired to DowntimeCreateListener with the same values. Going back therefore
 * reopens the comment step with the text the user already entered.
 */
package fr.fenvavio.anhds.ui;

import android.content.DialogInterface;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.ui.dialog.CommentDialogFragment;
import fr.fenvavio.anhds.ui.dialog.DowntimeValidationDialog;

import java.util.Date;

final class DowntimeConfirmListener implements DialogInterface.OnClickListener {

    final CommentDialogFragment dialog;
    final NhdsActivity activity;

    final String name;
    final String description;
    final Date startDate;
    final Date endDate;

    DowntimeConfirmListener(NhdsActivity activity, CommentDialogFragment dialog, final String name, final String description, final Date startDate, final Date endDate) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // This runs from a button of the comment dialog that is already shown, so its EditText has
        // been inflated and is not null here.
        final String comment = dialog.getCommentEditText().getText().toString();
        DowntimeValidationDialog validationDialog = new DowntimeValidationDialog();
        validationDialog.setDowntime(this.name, this.description, this.startDate, this.endDate, comment,
                this.activity.application, this.activity.networkThread, this.activity.tools);
        validationDialog.setNeutralButton(this.activity.getResources().getString(R.string.back),
                new DowntimeCreateListener(this.activity, this.name, this.description, this.startDate, this.endDate, comment));
        validationDialog.show(this.activity.getSupportFragmentManager(), "DowntimeValidationDialog");
    }
}
