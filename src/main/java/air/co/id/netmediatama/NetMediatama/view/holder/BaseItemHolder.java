/*
 * A bare RecyclerView.ViewHolder subclass that only passes the item view to its superclass.
 */
package air.co.id.netmediatama.NetMediatama.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base class for Item Holder.
 */
public class BaseItemHolder extends RecyclerView.ViewHolder{
	
	public BaseItemHolder(View itemView) {
		super(itemView);
	}

}
