/*
 * Binds ProgramChildMenu items to recycler rows showing a thumbnail and a title, and passes the
 * tapped item to a RecyclerListener. Each thumbnail is requested at the screen width, which is
 * measured once in the constructor.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.parcelable.ProgramChildMenu;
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

public class AllProgramRecyclerAdapter extends BaseRecyclerAdapter {
	
	private RecyclerListener mListener;
	private Picasso picasso;
	private int width;
	

	/**
	 * Receives the item whose thumbnail was tapped.
	 */
	public interface RecyclerListener {
		void onItemCLickListener(ProgramChildMenu item);
	}
	
	
	/*
	 * Constructor
	 */
	public AllProgramRecyclerAdapter(ArrayList<?> itemList, RecyclerListener listener) {
		super(itemList);
		this.mListener = listener;
		// mContext comes from the base class and is read right after super(itemList), so the base
		// constructor must already have set it.
		this.picasso = Picasso.with(mContext);
		
		// getting width
		Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The default display's width in pixels, fixed at construction. Later size or rotation
		// changes do not update it.
		width = size.x;
	}

	@Override
	protected BaseItemHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
		return new ProgramItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycler_program, parent, false));
	}

	@Override
	protected void onBindViewHolderItem(BaseItemHolder holder, int positionItem, int positionData) {
		final ProgramItemHolder itemHolder = (ProgramItemHolder) holder;
		// positionData, not positionItem, indexes mItemList.
		final ProgramChildMenu itemObject = (ProgramChildMenu) mItemList.get(positionData);
		
		// set values
		picasso.load(JsonService.URL_THUMB + itemObject.getThumb() + "&w=" + width).placeholder(R.drawable.ic_no_image).into(itemHolder.imageThumbnail);
		itemHolder.textTitle.setText(itemObject.getName());
		
		// listen to click
		itemHolder.imageThumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemCLickListener(itemObject);
			}
		});
	}
}
