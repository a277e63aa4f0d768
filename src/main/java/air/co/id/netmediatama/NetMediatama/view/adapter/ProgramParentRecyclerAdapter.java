/*
 * Shows ProgramMenu entries as item_list_program rows, loading each thumbnail with Picasso at the
 * screen's pixel width and handing a tapped entry to the listener. The constructor measures the
 * default display once, and every later bind reuses that width. onCreateViewHolderItem inflates
 * the row, and onBindViewHolderItem fills it from mItemList.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.ProgramMenu;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BaseRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.holder.BaseItemHolder;
import air.co.id.netmediatama.NetMediatama.view.holder.ProgramItemHolder;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ProgramParentRecyclerAdapter extends BaseRecyclerAdapter {

	private RecyclerListener mListener;
	private Picasso picasso;

	private int width;

	/**
	 * The listener is only stored here and is called directly from the thumbnail click handler, so
	 * it must be non-null by the first tap.
	 */
	public ProgramParentRecyclerAdapter(ArrayList<?> itemList, RecyclerListener listener) {
		super(itemList);
		mListener = listener;
		picasso = Picasso.with(mContext);

		// Display width in pixels, e.g. 1080 on a 1080x1920 screen, goes into every thumbnail
		// request as "&w=1080".
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		width = point.x;
	}

	@Override
	protected BaseItemHolder onCreateViewHolderItem(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_program, viewGroup, false);
		return new ProgramItemHolder(view);
	}

	@Override
	protected void onBindViewHolderItem(BaseItemHolder holder, int positionItem, int positionData) {
		final ProgramItemHolder viewHolder = (ProgramItemHolder) holder;
		// positionData indexes mItemList, so each element must be a ProgramMenu, or this cast
		// throws ClassCastException.
		final ProgramMenu itemObject = (ProgramMenu) mItemList.get(positionData);

		picasso.load(JsonService.URL_THUMB+itemObject.getThumb()+"&w="+width).placeholder(R.drawable.ic_no_image).into(viewHolder.imageThumbnail);
		viewHolder.textTitle.setText(itemObject.getName());

		// A new click listener is set on each bind, so a recycled holder reports the entry it
		// shows now and not the one it showed before.
		viewHolder.imageThumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mListener.onItemCLickListener(itemObject);
			}
		});
	}

	public interface RecyclerListener {

		public void onItemCLickListener(ProgramMenu itemObject);

	}
}
