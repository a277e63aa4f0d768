/*
 * Caches a program row's thumbnail and title so an adapter can bind them without searching the row
 * again.
 */
package air.co.id.netmediatama.NetMediatama.view.holder;

import air.co.id.netmediatama.NetMediatama.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Item Holder for a program row (item_list_program, item_recycler_program).
 */
public class ProgramItemHolder extends BaseItemHolder {

	public ImageView imageThumbnail;
	public TextView textTitle;

	public ProgramItemHolder(View itemView) {
		super(itemView);
		imageThumbnail = (ImageView) itemView.findViewById(R.id.image_thumbnail);
		textTitle = (TextView) itemView.findViewById(R.id.text_title);
	}

}
