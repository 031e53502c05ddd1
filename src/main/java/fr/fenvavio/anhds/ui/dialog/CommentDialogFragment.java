/*
 * Dialog fragment that asks for a free-text comment. Callers configure it through the button
 * setters and setContent before it is shown. onCreateDialog then reads those fields once to build
 * an AlertDialog around the inflated comment editor. It keeps the EditText so that button
 * listeners can read what was typed.
 */
package fr.fenvavio.anhds.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import fr.fenvavio.anhds.R;

public final class CommentDialogFragment extends DialogFragment {

    private String positiveText;
    private String neutralText;
    private String negativeText;
    private String title;
    private String subtitle;
    private String comment;

    private String message;

    private boolean showNeutral;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;

    private EditText commentEditText;

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    /**
     * Returns null until onCreateDialog has inflated the layout.
     */
    public EditText getCommentEditText() {
        return this.commentEditText;
    }

    /**
     * Only stores the values; they take effect at the next onCreateDialog, so calling this after
     * the dialog is built changes nothing on screen.
     */
    public void setContent(String title, String message, String subtitle, boolean showNeutral, String comment) {
        this.title = title;
        this.message = message;
        this.comment = comment;
        this.subtitle = subtitle;
        this.showNeutral = showNeutral;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dtView = inflater.inflate(R.layout.comment_editor, null);

        this.commentEditText = (EditText) dtView.findViewById(R.id.comment_edit_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ndsw_icon);
        builder.setTitle(this.title + " - " + this.subtitle);
        builder.setPositiveButton(this.positiveText, this.positiveListener);
        // The neutral button is added only when showNeutral is true, even if a neutral text and
        // listener were set.
        if (this.showNeutral) {
            builder.setNeutralButton(this.neutralText, this.neutralListener);
        }
        builder.setNegativeButton(this.negativeText, this.negativeListener);
        builder.setView(dtView);
        AlertDialog dialog = builder.create();
        // Pre-fills the editor only for a non-empty comment; a null or empty comment leaves the
        // layout's own content in place.
        if (this.comment != null && !this.comment.isEmpty()) {
            this.commentEditText.setText(this.comment);
        }
        return dialog;
    }
}
