/*
 * Builds a list dialog of countries parsed from a raw JSON resource, each row a map holding its
 * phonecode and nicename. onCreateDialog clears the pick and reloads the list each time the dialog
 * is made. A tap stores the code, and onDismiss reports it a second time. Subclasses supply both
 * callbacks.
 */
package air.co.id.netmediatama.NetMediatama.view.dialog;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.view.adapter.CountryCodeListAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * List of countries read from res/raw/country_codes.json. A pick gives its code ("+" and the
 * phone code) to onSelected, then to onFinished once the dialog is gone.
 */
@SuppressLint("ValidFragment")
public abstract class BaseCountryCodePickerFragment extends DialogFragment {

    /**
     * Set by the one-argument constructor or later by onAttach; onCreateDialog needs it for both
     * the resource and the builder.
     */
    private Context context;
    private List<HashMap<String, String>> countries = new ArrayList<>();
    /**
     * Null until a row is tapped, and reset by each onCreateDialog, so a reopened picker starts
     * with no pick.
     */
    private String code;

    /**
     * The system recreates the fragment through this no-argument form, which leaves context to
     * onAttach.
     */
    public BaseCountryCodePickerFragment() {
    }

    public BaseCountryCodePickerFragment(Context context) {
        this.context = context;
    }

    /** A picker that the system restores (after a rotation) gets its context here. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        code = null;
        // Cleared first so that building the dialog again does not add a second copy of every
        // country.
        countries.clear();
        try {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // resource as one string.
            JSONArray items = new JSONArray(new Scanner(context.getResources().openRawResource(R.raw.country_codes), "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                HashMap<String, String> country = new HashMap<>();
                country.put("phonecode", item.getString("phonecode"));
                country.put("nicename", item.getString("nicename"));
                countries.add(country);
            }
        } catch (Exception e) {
            // A parse failure is only logged. Entries added before it stay, and the dialog opens
            // with them, or with an empty list.
            e.printStackTrace();
        }

        return new AlertDialog.Builder(context)
                .setAdapter(new CountryCodeListAdapter(context, countries), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in countries; for example, a phonecode
                        // of 62 gives "+62".
                        code = "+" + countries.get(which).get("phonecode");
                        // A plain list dialog closes itself after the tap, which then reaches
                        // onDismiss with code already set.
                        onSelected(code);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissed without a pick (back, outside touch) nothing is reported.
        if (code != null)
            onFinished(code);
    }

    protected abstract void onFinished(String code);

    protected abstract void onSelected(String code);

}
