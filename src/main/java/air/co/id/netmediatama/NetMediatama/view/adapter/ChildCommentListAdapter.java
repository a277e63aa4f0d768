/*
 * Fills a list with reply comments. Each row shows the author's picture, name, text and publish
 * date, plus a report button that opens ReportOverflow for that comment's id. Rows are recycled
 * through an ItemHolder kept as the view's tag, and the picture size sent to the thumbnail service
 * is read once from the first row's layout.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.Comment;
import air.co.id.netmediatama.NetMediatama.view.dialog.ReportOverflow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ChildCommentListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private Picasso picasso;
	private List<Comment> comments;
	/**
	 * Both stay null until the first getView, then hold the profile image's layout-param size for
	 * every later row.
	 */
	private Integer width, height;


	/*
	 * Constructor
	 */
	public ChildCommentListAdapter(Activity activity, List<Comment> comments) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.picasso = Picasso.with(activity);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		
		ItemHolder holder;
		
		// A new row is inflated only when no recycled view is offered. Its child views are looked
		// up once and cached in the holder.
		if (view == null) {
			view = inflater.inflate(R.layout.item_list_child_comment, viewGroup, false);
			
			// get views
			holder = new ItemHolder();
			holder.imageProfile = (ImageView) view.findViewById(R.id.image_profile);
			holder.textName = (TextView) view.findViewById(R.id.text_name);
			holder.textComment = (TextView) view.findViewById(R.id.text_comment);
			holder.textPublishDate = (TextView) view.findViewById(R.id.text_publish_date);
			holder.buttonReport = (Button) view.findViewById(R.id.button_report);
			view.setTag(holder);
		}
		else {
			holder = (ItemHolder) view.getTag();
		}
		
		// image size
		if (width == null && height == null) {
			width = holder.imageProfile.getLayoutParams().width;
			height = holder.imageProfile.getLayoutParams().height;
		}
		
		// get data
		final Comment comment = comments.get(position);
		
		// set values
		picasso.load(JsonService.URL_THUMB + comment.getMember().getPicture() + "&w=" + width + "&h=" + height).placeholder(R.drawable.ic_no_user).into(holder.imageProfile);
		holder.textName.setText(comment.getMember().getName());
		holder.textComment.setText(comment.getComment());
		holder.textPublishDate.setText(comment.getPublishDate());
		
		// listen to click
		holder.buttonReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ReportOverflow(activity, comment.getId()).showAsDropDown(v);
			}
		});

		return view;
	}
	
	
	/*
	 * Item holder
	 */
	private static class ItemHolder {
		ImageView imageProfile;
		TextView textName;
		TextView textComment;
		TextView textPublishDate;
		Button buttonReport;
	}
}
