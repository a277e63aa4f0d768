/*
 * Shows the platform date picker set to the current date and hands each chosen date on to the
 * subclass. The fragment itself serves as the dialog's listener.
 */
package air.co.id.netmediatama.NetMediatama.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker opened at today. The set date goes to onSelected with a 0-based month.
 */
public abstract class BaseDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // DatePickerDialog counts months from 0 just as Calendar.MONTH does, so today's fields
        // pass through as they are. getActivity is non-null while the fragment is attached.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Values are forwarded unchanged; for example, a month of 11 means December.
        onSelected(datePicker, year, month, day);
    }

    protected abstract void onSelected(DatePicker datePicker, int year, int month, int day);

}
