/*
 * Fills a horizontal list of SubProgram entries with a thumbnail, title, publish date and
 * duration, or with a "more" icon for entries without a thumbnail or a title. getView reuses
 * recycled rows through a holder kept in the view tag. The first row's layout size is cached and
 * added to every later thumbnail URL. One Picasso instance made from the given context loads all
 * images, with a placeholder shown meanwhile.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.SubProgram;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * ListView adapter for SubProgram data that have horizontal orientation
 */
public class HorizontalSubProgramListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Built once from the constructor's context and shared by every row.
     */
    private Picasso picasso;

    /**
     * Stay null until the first getView sets them from that row's layout params; after that every
     * request reuses them.
     */
    private Integer width, height;

    private List<SubProgram> contents;

    public HorizontalSubProgramListAdapter(Context context, List<SubProgram> contents) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        picasso = Picasso.with(context);

        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents.size();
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
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_horizontal_content, parent, false);

            holder = new ItemHolder();
            holder.imageThumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textPublishDate = (TextView) convertView.findViewById(R.id.text_publish_date);
            holder.textDuration = (TextView) convertView.findViewById(R.id.text_duration);

            convertView.setTag(holder);
        }
        else {
            holder = (ItemHolder) convertView.getTag();
        }

        // These are the layout's declared sizes, which are pixel values only for fixed dimensions;
        // match_parent gives -1 and wrap_content gives -2.
        if (width == null || height == null) {
            width = convertView.getLayoutParams().width;
            height = convertView.getLayoutParams().height;
        }

        SubProgram content = contents.get(position);
        // Only a null thumbnail or title selects the "more" row; an entry with both but no publish
        // date still gets a normal row.
        if (content.getThumbnail() == null || content.getTitle() == null) { //"more" row
            picasso.load(R.drawable.ic_more)
                    .placeholder(R.drawable.ic_more)
                    .into(holder.imageThumbnail);
            // Cleared so a recycled row does not keep the text of an earlier entry.
            holder.textTitle.setText("");
            holder.textPublishDate.setText("");
            holder.textDuration.setText("");
        }
        else {
            // A thumbnail c/0.jpg with cached size 240 by 135 is requested as URL_THUMB plus
            // c/mqdefault.jpg&w=240&h=135.
            picasso.load(JsonService.URL_THUMB +
                            content.getThumbnail().replace("0.jpg", "mqdefault.jpg") +
                            "&w=" +
                            width +
                            "&h=" +
                            height)
                    .placeholder(R.drawable.ic_no_image)
                    .into(holder.imageThumbnail);
            // The title is passed through Html.fromHtml so markup and entities render as text.
            holder.textTitle.setText(Html.fromHtml(content.getTitle()));
            holder.textPublishDate.setText(content.getPublishDate());
            holder.textDuration.setText(content.getDuration());
        }

        return convertView;
    }

    private static class ItemHolder {

        ImageView imageThumbnail;
        TextView textTitle, textPublishDate, textDuration;

    }

}
