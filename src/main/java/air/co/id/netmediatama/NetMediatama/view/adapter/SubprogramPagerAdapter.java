/*
 * Pages through sub-programs in a ViewPager, one inflated item_list_subprogram view per page, each
 * with a thumbnail and a title. A tap on a page opens either a video detail screen or the
 * program's episode list. instantiateItem builds and attaches each page and returns the view
 * itself as the page key, which isViewFromObject and destroyItem rely on. The thumbnail size is
 * read from the first page built and kept in fields for every later request.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.Program;
import air.co.id.netmediatama.NetMediatama.model.response.SubProgram;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentResultActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ContentVideoDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SubprogramPagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Picasso picasso;

	private Program program;

	private List<SubProgram> subPrograms;
	private List<String> titles;
	private List<String> ids;

	private String titleActivity;
	private String image;
	private Integer width, height;

	/**
	 * subprogramTitles supplies each page's visible text. It needs an entry for every sub-program
	 * that has both a thumbnail and a title. program is read only when the last page is tapped.
	 */
	public SubprogramPagerAdapter(Context context, List<SubProgram> subPrograms, String image, List<String> subprogramTitles, List<String> subProgramId, String titleActivity, Program program) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picasso = Picasso.with(this.context);

		this.subPrograms = subPrograms;
		this.image = image;
		titles = subprogramTitles;
		ids = subProgramId;
		this.titleActivity = titleActivity;
		this.program = program;
	}

	@Override
	public int getCount() {
		return subPrograms.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.item_list_subprogram, container, false);
		final ImageView imageThumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
		TextView textTitle = (TextView) view.findViewById(R.id.text_title);

		// take the thumbnail size from the first inflated page
		if(width == null || height == null) {
			// The size comes from the item layout's declared size. Declared sizes of 300 and 200
			// make each request end in "&w=300&h=200".
			width = view.getLayoutParams().width;
			height = view.getLayoutParams().height;
		}

		// A sub-program missing either a thumbnail or a title shows the ic_more drawable and an
		// empty title instead.
		if(subPrograms.get(position).getThumbnail() != null && subPrograms.get(position).getTitle() != null) {
			picasso.load(JsonService.URL_THUMB + subPrograms.get(position).getThumbnail() + "&w=" + width + "&h=" + height).placeholder(R.drawable.ic_no_image).into(imageThumbnail);
			textTitle.setText(titles.get(position));
		} else {
			picasso.load(R.drawable.ic_more).placeholder(R.drawable.ic_more).into(imageThumbnail);
			textTitle.setText("");
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only position decides the target, so the last page always opens the episode
				// list. That click needs program and program.getEpisodes() to be non-null.
				if(position != subPrograms.size()-1) {
					// The detail screen gets this sub-program's own id and title as the "id" and
					// "title" extras.
					Intent intent = new Intent(context, ContentVideoDetailActivity.class);
					intent.putExtra("id", subPrograms.get(position).getId());
					intent.putExtra("title", subPrograms.get(position).getTitle());
					context.startActivity(intent);
				} else {
					// The episode list is built from the program, not the sub-program. For a
					// program titled "X", title_ga is "List Episode X", and category is the
					// episodes id.
					Intent intent = new Intent(context, ContentResultActivity.class);
					intent.putExtra("image", program.getThumbnail());
					intent.putExtra("title", program.getTitle());
					intent.putExtra("title_ga", "List Episode " + program.getTitle());
					intent.putExtra("url", JsonService.URL_PROGRAM_CONTENT);
					intent.putExtra("category", program.getEpisodes().getId());
					context.startActivity(intent);
				}
			}
		});

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem returned, so this detaches exactly that page.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A plain identity check is enough because each page view is also its own key.
		return view == object;
	}
}
