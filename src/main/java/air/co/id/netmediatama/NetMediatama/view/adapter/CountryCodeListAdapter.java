/*
 * Shows a list of countries, each row displaying a plus sign with the phone code next to the
 * country name. Every entry is a map read by the keys phonecode and nicename. getView inflates a
 * row only when no recycled view is given, and keeps its two TextViews in a holder stored as the
 * view tag for reuse.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * ListView adapter for Country Code
 */
public class CountryCodeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Each map must supply the phonecode and nicename keys; a missing phonecode makes the row read
     * +null, because string concatenation turns null into that text.
     */
    private List<HashMap<String, String>> countries;

    public CountryCodeListAdapter(Context context, List<HashMap<String, String>> countries) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    /**
     * Returns null for every position, so callers must read the selected country from the list
     * they passed in.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in its tag, so findViewById runs only
        // once per inflated row.
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_spinner, parent, false);

            holder = new ItemHolder();
            holder.textCountryCode = (TextView) convertView.findViewById(R.id.text_country_code);
            holder.textCountryName = (TextView) convertView.findViewById(R.id.text_country_name);

            convertView.setTag(holder);
        }
        else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Both texts are set on every call, replacing whatever a recycled row showed before.
        holder.textCountryCode.setText("+" + countries.get(position).get("phonecode"));
        holder.textCountryName.setText(countries.get(position).get("nicename"));

        return convertView;
    }

    private static class ItemHolder {

        TextView textCountryCode, textCountryName;

    }

}
