package air.co.id.netmediatama.NetMediatama.view.adapter.base;

import air.co.id.netmediatama.NetMediatama.view.holder.BaseItemHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list owned by its screen: one data row per item (view type 1), then
 * the footer given to setFooter (view type 2). Subclasses may add rows of their own types through
 * getItemCount, getItemViewType and the "Other" create and bind methods.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseItemHolder> {

    public static final int ITEM_VIEW_TYPE_ITEM = 1;
    public static final int ITEM_VIEW_TYPE_FOOTER = 2;

    protected Context mContext;

    protected List mItemList;

    private View mFooter;

    /**
     * No Context is passed in, yet subclasses use mContext straight after this returns, so it is
     * the application's, which the framework keeps in ActivityThread from the start of the app.
     */
    public BaseRecyclerAdapter(ArrayList<?> itemList) {
        mItemList = itemList;
        try {
            mContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setFooter(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    @Override
    public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_VIEW_TYPE_ITEM ? onCreateViewHolderItem(parent, viewType) : onCreateViewHolderOther(parent, viewType);
    }

    /**
     * Data row n reads mItemList.get(n). Other rows get their index after the data rows.
     */
    @Override
    public void onBindViewHolder(BaseItemHolder holder, int position) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_ITEM)
            onBindViewHolderItem(holder, position, position);
        else
            onBindViewHolderOther(holder, position, position - mItemList.size());
    }

    protected abstract BaseItemHolder onCreateViewHolderItem(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolderItem(BaseItemHolder holder, int positionItem, int positionData);

    /**
     * The only other row here is the footer, which is the view given to setFooter.
     */
    protected BaseItemHolder onCreateViewHolderOther(ViewGroup parent, int viewType) {
        return new BaseItemHolder(mFooter);
    }

    protected void onBindViewHolderOther(BaseItemHolder holder, int positionItem, int positionData) {
    }

    @Override
    public int getItemCount() {
        return mItemList.size() + (mFooter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mItemList.size() ? ITEM_VIEW_TYPE_ITEM : ITEM_VIEW_TYPE_FOOTER;
    }

}
