/*
 * Lists a program's credits in the platform's two-line row layout, with the name in the first line
 * and the role in the second.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.model.response.Credit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Credits of a program, two lines a row: name over role.
 */
public class CreditListAdapter extends ArrayAdapter<Credit> {

	public CreditListAdapter(Context context, List<Credit> credits) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, credits);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and writes the item's toString into text1, so
		// both lines are overwritten here from the Credit.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getRole());
		return view;
	}

}
