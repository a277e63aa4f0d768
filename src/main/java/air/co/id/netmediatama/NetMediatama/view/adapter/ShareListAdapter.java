/*
 * Lists share targets in item_list_share rows, pairing the title at index i of share_title_items
 * with the icon at ICON_IDs[i]. Recycled rows are reused through their ItemHolder tag.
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

public class ShareListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] titles;

	public ShareListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles = context.getResources().getStringArray(R.array.share_title_items);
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

		// The row count follows the titles array, so that array may hold at most four entries, in
		// the same order as ICON_IDs. Row 0 gets the Facebook icon and row 3 the Instagram one.
		holder.imageThumbnail.setImageResource(ICON_IDs[position]);
		holder.textTitle.setText(titles[position]);
		return convertList;
	}

	/**
	 * Share icons indexed by row position, in the order Facebook, Google, Twitter, Instagram.
	 */
	private final static int[] ICON_IDs = new int[] {
			R.drawable.ic_button_facebook_share,
			R.drawable.ic_button_google_share,
			R.drawable.ic_button_twitter_share,
			R.drawable.ic_button_instagram_share };

	private static class ItemHolder {
		ImageView imageThumbnail;
		TextView textTitle;
	}
}
