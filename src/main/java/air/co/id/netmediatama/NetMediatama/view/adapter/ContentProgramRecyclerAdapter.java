/*
 * Feeds a RecyclerView with SubProgram items placed between extra rows: an empty header first,
 * then the items, then a load-more row and an empty footer. getItemCount and getItemViewType set
 * out that layout. onBindViewHolder then uses the view type to send each row either to
 * onBindViewHolderItem, which fills a swipeable card from the list, or to onBindViewHolderOther.
 * Every tap goes to the single RecyclerListener given at construction, with the SubProgram for
 * item rows and with no argument for the three extra rows. The screen width read in the
 * constructor is shared by all binds as the requested thumbnail width.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.helper.utils.ImageUtils;
import air.co.id.netmediatama.NetMediatama.model.response.SubProgram;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BaseRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.holder.BaseItemHolder;
import air.co.id.netmediatama.NetMediatama.view.holder.ContentItemHolder;

import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

/**
 * RecyclerView adapter for SubProgram data
 */
public class ContentProgramRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * Returned by getItemViewType for the row just above the footer, and tested in
     * onCreateViewHolderOther to inflate the load-more layout instead of a bare View.
     */
    public static final int ITEM_VIEW_TYPE_LOAD_MORE = 3;

    /**
     * Display width in pixels, read once in the constructor and appended as the w parameter of
     * every thumbnail URL built in onBindViewHolderItem.
     */
    private int width;

    /**
     * Callbacks for the hosting screen: the no-argument click comes from the header, load-more and
     * footer rows, and the other five carry the SubProgram of the row whose control was tapped.
     */
    public interface RecyclerListener {
        void onItemCLickListener();
        void onItemCLickListener(SubProgram object);
        void onItemShareFBCLickListener(SubProgram object);
        void onItemShareGoogleCLickListener(SubProgram object);
        void onItemShareTwitterCLickListener(SubProgram object);
        void onItemShareInstagramCLickListener(SubProgram object);
    }

    private RecyclerListener mListener;

    public ContentProgramRecyclerAdapter(ArrayList<?> itemList, RecyclerListener listener) {
        super(itemList);

        mListener = listener;

        // mContext is read right after super(itemList), so the base constructor must have set it
        // by now, or this line fails.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // getSize fills the point with the display size in pixels; only the horizontal size is
        // kept.
        display.getSize(size);
        width = size.x;
    }

    @Override
    public void onBindViewHolder(BaseItemHolder holder, int position) {
        // Item rows map position p to list index p - 1 because row 0 is the header; with 4 items,
        // rows 1 to 4 read indices 0 to 3.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_ITEM)
            onBindViewHolderItem(holder, position, position - 1);
        else
            onBindViewHolderOther(holder, position, position - 2);
    }

    @Override
    protected BaseItemHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        return new ContentItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycler_content, parent, false));
    }

    @Override
    protected BaseItemHolder onCreateViewHolderOther(ViewGroup parent, int viewType) {
        // Only the load-more row shows; the header and the footer are empty rows.
        return new BaseItemHolder(viewType == ITEM_VIEW_TYPE_LOAD_MORE ? LayoutInflater.from(mContext).inflate(R.layout.item_recycler_load_more, parent, false) : new View(mContext));
    }

    @Override
    protected void onBindViewHolderItem(BaseItemHolder holder, int positionItem, int positionData) {
        final ContentItemHolder itemHolder = (ContentItemHolder) holder;
        final SubProgram itemObject = (SubProgram) mItemList.get(positionData);

        // The URL is URL_THUMB, then the thumbnail path with 0.jpg swapped for mqdefault.jpg, then
        // &w= and the screen width; a path a/0.jpg on a 1080-pixel screen becomes
        // a/mqdefault.jpg&w=1080.
        ImageUtils.loadThumbnail(itemHolder.imageThumbnail,
                JsonService.URL_THUMB +
                        itemObject.getThumbnail().replace("0.jpg", "mqdefault.jpg") +
                        "&w=" +
                        width);
        // Html.fromHtml renders markup and entities in the title, so &amp; shows as a plain
        // ampersand.
        itemHolder.textTitle.setText(Html.fromHtml(itemObject.getTitle()));
        itemHolder.textPublishDate.setText(itemObject.getPublishDate());

        // Listeners are set again on every bind and replace those of the previous item, so a
        // recycled holder reports the item it now shows. The share button opens the swipe layout
        // when it is closed and closes it in any other state.
        itemHolder.buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                    itemHolder.swipeLayout.open();
                } else {
                    itemHolder.swipeLayout.close();
                }
            }
        });
        // Each social button passes the bound SubProgram to its matching callback; itemObject is
        // final so these anonymous listeners can capture it.
        itemHolder.buttonFacebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemShareFBCLickListener(itemObject);
            }
        });
        itemHolder.buttonGoogleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemShareGoogleCLickListener(itemObject);
            }
        });
        itemHolder.buttonTwitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemShareTwitterCLickListener(itemObject);
            }
        });
        itemHolder.buttonInstagramShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemShareInstagramCLickListener(itemObject);
            }
        });
        // Visibility and swiping are set on every bind, so a recycled holder shows the share
        // controls whatever state it had before.
        itemHolder.buttonShare.setVisibility(View.VISIBLE);
        itemHolder.swipeLayout.setSwipeEnabled(true);
        // A tap on the thumbnail sends the bound SubProgram to the one-argument
        // onItemCLickListener.
        itemHolder.imageThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemCLickListener(itemObject);
            }
        });
    }

    @Override
    protected void onBindViewHolderOther(BaseItemHolder holder, int positionItem, int positionData) {
        // The header, load-more and footer rows all share this handler, so the listener cannot
        // tell from the call alone which of them was tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemCLickListener();
            }
        });
    }

    /**
     * The header, load-more row and footer add three rows; an empty list has no rows at all.
     */
    @Override
    public int getItemCount() {
        // The + 3 must match the three non-item rows that getItemViewType hands out; changing one
        // without the other shifts items into the wrong rows.
        return mItemList.isEmpty() ? 0 : mItemList.size() + 3;
    }

    /**
     * With 4 items the count is 7: row 0 fails the first test and is the header, rows 1 to 4
     * satisfy 0 < p < 5 and are items, row 5 equals count - 2 and is load-more, and row 6 falls
     * through to the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // 0: header, 1: data item, 3: load more, 2: footer
        return position > 0 && position < getItemCount() - 2 ? ITEM_VIEW_TYPE_ITEM : position == 0 ? 0 : position == getItemCount() - 2 ? ITEM_VIEW_TYPE_LOAD_MORE : ITEM_VIEW_TYPE_FOOTER;
    }

}
