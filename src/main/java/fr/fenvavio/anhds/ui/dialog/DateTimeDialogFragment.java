/*
 * Dialog fragment for choosing a date and a time. Callers set the buttons and content first.
 * onCreateDialog inflates the date and time pickers and applies whichever bounds are non-null. It
 * then seeds both pickers from the initial date, moving that date into range when it falls
 * outside. The pickers are kept in fields so button listeners can read the chosen values through
 * the getters.
 */
package fr.fenvavio.anhds.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import fr.fenvavio.anhds.R;

import java.util.Calendar;
import java.util.Date;

public final class DateTimeDialogFragment extends DialogFragment {

    private String positiveText;
    private String neutralText;
    private String negativeText;
    private String title;
    private String subtitle;

    private String message;

    private Date minDate;
    private Date maxDate;
    private Date initialDate;

    private boolean showNeutral;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;

    private TimePicker timePicker;
    private DatePicker datePicker;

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
     * Both picker getters return null until onCreateDialog has inflated the layout.
     */
    public TimePicker getTimePicker() {
        return this.timePicker;
    }

    public DatePicker getDatePicker() {
        return this.datePicker;
    }

    /**
     * Stores the values for the next onCreateDialog; it always clears maxDate, so only a minimum
     * bound comes from here.
     */
    public void setContent(String title, String message, String subtitle, boolean showNeutral, Date minDate, Date initialDate) {
        this.title = title;
        this.message = message;
        this.subtitle = subtitle;

        this.minDate = minDate;
        this.maxDate = null;
        this.initialDate = initialDate;

        this.showNeutral = showNeutral;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dataEntryView = inflater.inflate(R.layout.datetime_picker, null);

        this.timePicker = (TimePicker) dataEntryView.findViewById(R.id.time_picker);
        // In 24-hour mode the hour picker covers 0 to 23, matching the HOUR_OF_DAY value written
        // below.
        timePicker.setIs24HourView(true);

        this.datePicker = (DatePicker) dataEntryView.findViewById(R.id.date_picker);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ndsw_icon);
        builder.setTitle(this.title + " - " + this.subtitle);
        builder.setPositiveButton(this.positiveText, this.positiveListener);
        if (this.showNeutral) {
            builder.setNeutralButton(this.neutralText, this.neutralListener);
        }
        builder.setNegativeButton(this.negativeText, this.negativeListener);
        builder.setView(dataEntryView);

        // The bounds are set before the initial date is applied, so the picker already knows its
        // range when updateDate runs.
        if (this.minDate != null) {
            this.datePicker.setMinDate(this.minDate.getTime());
        }
        if (this.maxDate != null) {
            this.datePicker.setMaxDate(this.maxDate.getTime());
        }

        // With no initial date, the pickers keep their own starting values.
        if (this.initialDate != null) {
            Calendar calendar = Calendar.getInstance();

            // Clamping example: with minDate at 10:00 and initialDate at 09:00 on the same day,
            // before() is true, so the pickers show 10:00. An initialDate that is within range is
            // used as it is.
            if ((this.minDate != null) && this.initialDate.before(this.minDate)) {
                calendar.setTime(this.minDate);
            } else if ((this.maxDate != null) && this.initialDate.after(this.maxDate)) {
                calendar.setTime(this.maxDate);
            } else {
                calendar.setTime(this.initialDate);
            }

            // Calendar.MONTH is zero-based, the same convention DatePicker.updateDate uses, so no
            // offset is needed.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        return builder.create();
    }
}
