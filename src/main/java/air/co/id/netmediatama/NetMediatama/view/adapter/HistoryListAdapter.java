/*
 * Lists company history entries in the platform's two-line row layout, with the year above its
 * description.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.model.response.History;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Milestones of the company, two lines a row: year over description.
 */
public class HistoryListAdapter extends ArrayAdapter<History> {

	public HistoryListAdapter(Context context, List<History> histories) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, histories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and fills text1 from the item's toString. Both
		// lines are then overwritten, so a recycled row never keeps an earlier entry's text.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getYear());
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getDescription());
		return view;
	}

}
