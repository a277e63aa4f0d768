package air.co.id.netmediatama.NetMediatama.helper.utils;

import air.co.id.netmediatama.NetMediatama.R;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageUtils {
	/**
	 * Loads the image at url into imageView, showing ic_no_image until it arrives.
	 */
	public static void loadThumbnail(ImageView imageView, String url) {
		Picasso.with(imageView.getContext()).load(url).placeholder(R.drawable.ic_no_image).into(imageView);
	}
}
