/*
 * Shows top-level program menus as rows with a thumbnail and a name, using the same row layout as
 * the child menu list. getView reuses recycled rows through a holder kept in the view tag. It
 * caches the first row's layout size and adds it to every thumbnail URL. All images load through
 * one Picasso instance made from the given context, with a no-image placeholder meanwhile.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.ProgramMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ProgramParentListAdapter extends BaseAdapter {

    private List<ProgramMenu> parentMenus;

    private LayoutInflater inflater;

    private Picasso picasso;

    /**
     * Set from the first bound row's layout params and kept for the adapter's lifetime, so all
     * rows request the same size.
     */
    private Integer width, height;

    public ProgramParentListAdapter(Context context, List<ProgramMenu> parentMenus) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.parentMenus = parentMenus;

        picasso = Picasso.with(context);
    }

    @Override
    public int getCount() {
        return parentMenus.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no convertView is recycled; otherwise the holder saved
        // in its tag supplies the views.
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_program, parent, false);

            holder = new ItemHolder();
            holder.imageThumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // These are the declared layout sizes; a match_parent or wrap_content dimension gives -1
        // or -2 rather than a pixel count.
        if (width == null || height == null) {
            width = convertView.getLayoutParams().width;
            height = convertView.getLayoutParams().height;
        }

        ProgramMenu parentMenu = parentMenus.get(position);
        // The thumb is appended unchanged; a thumb m with size 320 by 180 is requested as
        // URL_THUMB plus m&w=320&h=180.
        picasso.load(JsonService.URL_THUMB +
                        parentMenu.getThumb() +
                        "&w=" +
                        width +
                        "&h=" +
                        height)
                .placeholder(R.drawable.ic_no_image)
                .into(holder.imageThumbnail);
        // The name is set on every call, so a recycled row never keeps the previous menu's title.
        holder.textTitle.setText(parentMenu.getName());

        return convertView;
    }

    private static class ItemHolder {

        ImageView imageThumbnail;
        TextView textTitle;

    }

}
