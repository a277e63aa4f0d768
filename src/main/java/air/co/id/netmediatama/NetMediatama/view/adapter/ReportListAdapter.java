/*
 * Lists the entries of the report_title_items string array in item_list_share rows, one row per
 * entry, with the icon slot hidden. getView inflates a row only when convertList is null.
 * Otherwise it reuses the row and its ItemHolder tag.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ReportListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] titles;

	public ReportListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once here; the row count and every row's text come from this array, so an empty
		// array gives an empty list.
		titles = context.getResources().getStringArray(R.array.report_title_items);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertList, ViewGroup parent) {
		ItemHolder holder;
		if (convertList == null) {
			convertList = inflater.inflate(R.layout.item_list_share, parent, false);

			holder = new ItemHolder();
			holder.imageThumbnail = (ImageView) convertList.findViewById(R.id.image_menu);
			holder.textTitle = (TextView) convertList.findViewById(R.id.text_menu);
			convertList.setTag(holder);
		} else
			holder = (ItemHolder) convertList.getTag();

		// The shared row layout has an icon slot that report rows never fill, so it is set to GONE
		// and takes no layout space.
		holder.imageThumbnail.setVisibility(View.GONE);
		holder.textTitle.setText(titles[position]);
		return convertList;
	}

	private static class ItemHolder {
		ImageView imageThumbnail;
		TextView textTitle;
	}
}
