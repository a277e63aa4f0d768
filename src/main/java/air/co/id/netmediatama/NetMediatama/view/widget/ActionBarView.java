/*
 * Builds a custom action bar from view_action_bar_default with a back button, thumbnail and title,
 * and exposes those views so the host activity can fill them in. Pressing back finishes the host
 * activity with a slide transition.
 */
package air.co.id.netmediatama.NetMediatama.view.widget;

import air.co.id.netmediatama.NetMediatama.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action Bar View.
 */
public class ActionBarView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Host activity, kept so the back button can finish it.
	 */
	private Activity activity;
	
	private Button buttonBack;
	private ImageView imageThumbnail;
	private TextView textTitle;
	
	@SuppressLint("InflateParams")
	public ActionBarView(Activity activity) {
		super(activity);
		
		this.activity = activity;
		
		// Inflated with no parent, then added below as this layout's only child.
		View rootView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_action_bar_default, null);
		buttonBack = (Button) rootView.findViewById(R.id.button_back);
		imageThumbnail = (ImageView) rootView.findViewById(R.id.image_thumbnail);
		textTitle = (TextView) rootView.findViewById(R.id.text_title);
		
		buttonBack.setOnClickListener(this);
		
		this.addView(rootView);
	}

	/**
	 * Returns the Button typed as TextView, which works because Button extends TextView.
	 */
	public TextView getButtonBack() {
		return buttonBack;
	}

	public ImageView getImageThumbnail() {
		return imageThumbnail;
	}
	
	public TextView getTextTitle() {
		return textTitle;
	}

	/**
	 * On click to handle Events.
	 * 
	 * @param view View : view.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Only buttonBack gets this listener here, so any other id falls to default and does
			// nothing.
			case R.id.button_back :
				activity.finish();
				// Called right after finish() so this slide replaces the default closing
				// transition.
				activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				
				break;

			default :
			
				break;
		}
	}
}
