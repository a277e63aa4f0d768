package air.co.id.netmediatama.NetMediatama.controller.helper;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends a link, or an image, to the app named by target: "Facebook", "Twitter", "Google Plus" or
 * "Instagram".
 */
public class ShareHelper {
	private Activity activity;
	private String content;
	private String target;

	/**
	 * content is a link for shareLink and an image address (the part after JsonService.URL_THUMB)
	 * for shareImage.
	 */
	public ShareHelper(Activity activity, String content, String target) {
		this.activity = activity;
		this.content = content;
		this.target = target;
	}

	public void shareLink() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setPackage(getTargetPackage());
		activity.startActivity(intent);
	}

	/**
	 * The image goes as its thumb address, nothing is downloaded; the receiving app fetches it.
	 */
	public void shareImage(String packageName, String activityClassName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(JsonService.URL_THUMB + content));
		intent.setClassName(packageName, activityClassName);
		activity.startActivity(intent);
	}

	private String getTargetPackage() {
		if (target.equals("Facebook")) {
			return "com.facebook.katana";
		} else if (target.equals("Twitter")) {
			return "com.twitter.android";
		} else {
			return "com.google.android.apps.plus";
		}
	}
}
