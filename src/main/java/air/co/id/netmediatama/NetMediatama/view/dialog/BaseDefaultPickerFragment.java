/*
 * Shows the given strings as a plain list dialog, which closes on a tap, and reports the tapped
 * index to the subclass.
 */
package air.co.id.netmediatama.NetMediatama.view.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Plain list of choices; the index of the one picked goes to onSelected.
 */
@SuppressLint("ValidFragment")
public abstract class BaseDefaultPickerFragment extends DialogFragment {

    /**
     * Kept only in this field, not in the fragment's arguments, so the strings live only as long
     * as this instance.
     */
    private String[] items;

    public BaseDefaultPickerFragment(String[] items) {
        this.items = items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in items, for example 0 for the first string.
                        onSelected(which);
                    }
                })
                .create();
    }

    protected abstract void onSelected(int which);

}
