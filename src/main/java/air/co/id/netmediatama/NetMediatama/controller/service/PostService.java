/*
 * Sends form-encoded POST requests to the account, device-notification and content-activity
 * endpoints defined in JsonService, and flattens each JSON reply into a string map keyed by the
 * TAG_ constants. Each public method builds a NameValuePair list and calls requestHttpPost. That
 * method attaches the shared Basic Authorization header, reads the whole body as UTF-8, parses it
 * as one JSON object and copies selected fields out. The calls block and throw on network failure,
 * unparseable bodies or absent required keys, so callers must catch exceptions. No state is kept
 * between calls.
 */
package air.co.id.netmediatama.NetMediatama.controller.service;

import air.co.id.netmediatama.NetMediatama.controller.helper.DeviceHelper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostService {
	/**
	 * Sent as id_apps with sign-up requests.
	 */
	public static final String ID_APPS = "2";

	public static final String VALUE_PUBLISH = "1";
	public static final String VALUE_USER_AGENT = "Android";
	/**
	 * Activity codes for the log endpoint: likeContent sends VALUE_ACTIVITY_LIKE and reportItem
	 * sends VALUE_ACTIVITY_REPORT.
	 */
	public static final String VALUE_ACTIVITY_LIKE = "6";
	public static final String VALUE_ACTIVITY_REPORT = "43";

	public static final String TAG_MODE = "mode";
	public static final String TAG_ID_APPS = "id_apps";
	public static final String TAG_STATUS = "status";
	public static final String TAG_ID = "id";
	/**
	 * The wire key here is "name", while TAG_FULLNAME below maps to "username"; go by the string
	 * values, not the constant names.
	 */
	public static final String TAG_USERNAME = "name";
	public static final String TAG_TOKEN = "token";
	public static final String TAG_ACTIVATE = "activate";
	public static final String TAG_HAVE_PHONE = "have_phone";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_PHONE = "phone";
	public static final String TAG_PLATFORM = "platform";
	public static final String TAG_ACCESS_TOKEN = "access_token";
	public static final String TAG_DEVICE_ID = "deviceid";
	public static final String TAG_USER = "user";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_OAUTH_TOKEN = "oauth_token";
	public static final String TAG_OAUTH_TOKEN_SECRET = "oauth_token_secret";
	public static final String TAG_MEMBER_ID = "memberid";
	public static final String TAG_CODE = "code";
	public static final String TAG_FULLNAME = "username";
	public static final String TAG_ADDRESS = "address";
	public static final String TAG_BIRTHDAY = "birthday";
	public static final String TAG_GENDER = "gender";
	/**
	 * Differs from TAG_MEMBER_ID: the confirmation and phone endpoints take "memberid", while the
	 * log and comment endpoints take "member_id".
	 */
	public static final String TAG_MEMBER_ID2 = "member_id";
	public static final String TAG_DATE = "date";
	public static final String TAG_IP_ADDRESS = "ipaddress";
	public static final String TAG_INFORMATION = "information";
	public static final String TAG_ITEM_ID = "item_id";
	public static final String TAG_USER_AGENT = "useragent";
	public static final String TAG_ACTIVITY = "activity";
	public static final String TAG_CONTENT_ID = "article_id";
	public static final String TAG_PARENT_ID = "parent_id";
	public static final String TAG_PUBLISH = "publish";
	public static final String TAG_COMMENT = "comments";
	public static final String TAG_ABUSE = "abuse";
	public static final String TAG_USER_ID = "userid";
	public static final String TAG_ENABLED = "enabled";
	/**
	 * Same value as TAG_ENABLED, so the key notificationGCM sends and the key
	 * getStatusNotification reads are identical.
	 */
	public static final String TAG_ENABLE = "enabled";
	public static final String TAG_RESULT = "result";
	public static final String TAG_ERROR = "error";
	public static final String TAG_ERROR_MESSAGE = "error_message";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_ITEM = "item";

	/**
	 * Blocks until the whole response is read. The body must be a single JSON object, otherwise
	 * JSONObject throws, so non-JSON error pages also end in an exception.
	 */
	private JSONObject requestHttpPost(final String url, final List<NameValuePair> keyValuePairs) throws Exception {
		final HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Authorization", JsonService.authorization);
		httpPost.setEntity(new UrlEncodedFormEntity(keyValuePairs));
		// Each call creates its own client and shuts it down, so no connection is reused between
		// requests.
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
		final InputStream inputStream = httpEntity.getContent();
		// Decodes as UTF-8 whatever charset the response declares; the 8-character buffer size
		// only affects how reading is chunked.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		final StringBuilder result = new StringBuilder();

		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are rejoined with "\n"; JSON parsing ignores this whitespace, so the parsed
			// content is unchanged.
			result.append(line + "\n");
		}
		reader.close();
		httpClient.getConnectionManager().shutdown();
		// An empty body throws a JSONException here.
		return new JSONObject(result.toString());
	}

	public HashMap<String, String> registerGCM(final String platform, final String deviceId) throws Exception {
		// The capacity of 1 is only a hint; the list grows as the two pairs are added.
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_PLATFORM, platform));
		params.add(new BasicNameValuePair(TAG_DEVICE_ID, deviceId));

		Log.e("device id", deviceId);
		final JSONObject json = requestHttpPost(JsonService.URL_REGISTER_GCM, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		try {
			// A reply without status is treated as an error reply and its error field is copied
			// instead. If that is absent too, the JSONException propagates to the caller.
			map.put(TAG_STATUS, json.getString(TAG_STATUS));
		} catch (final Exception e) {
			map.put(TAG_ERROR, json.getString(TAG_ERROR));
		}

		return map;
	}

	public HashMap<String, String> notificationGCM(final String deviceId, final String enabled) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_DEVICE_ID, deviceId));
		params.add(new BasicNameValuePair(TAG_ENABLE, enabled));

		final JSONObject json = requestHttpPost(JsonService.URL_SET_NOTIFICATION_GCM, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		// getString also returns numeric JSON values as text, so status may arrive as a number or
		// a string.
		map.put(TAG_STATUS, json.getString(TAG_STATUS));

		return map;
	}

	public HashMap<String, String> linkToGCM(final String gcmId, final String userId) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_DEVICE_ID, gcmId));
		params.add(new BasicNameValuePair(TAG_USER_ID, userId));

		Log.e("id gcm", gcmId);
		Log.e("id user", userId);
		final JSONObject json = requestHttpPost(JsonService.URL_LINKED_GCM, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));

		return map;
	}

	public HashMap<String, String> getStatusNotification(final String deviceId) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_DEVICE_ID, deviceId));

		final JSONObject json = requestHttpPost(JsonService.URL_GET_NOTIFICATION_GCM, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		// The reply must contain enabled, or this throws; only that flag is returned.
		map.put(TAG_ENABLED, json.getString(TAG_ENABLED));

		return map;
	}

	public HashMap<String, String> signIn(final String email, final String password) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_EMAIL, email));
		params.add(new BasicNameValuePair(TAG_PASSWORD, password));

		final JSONObject json = requestHttpPost(JsonService.URL_SIGN_IN, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_SUCCESS, json.getString(TAG_SUCCESS));

		// success is compared as text, so a numeric 1 and the string "1" both count as success.
		if (map.get(TAG_SUCCESS).equals("1")) {
			// Only the first element of the item array is read; an empty array throws.
			final JSONObject user = json.getJSONArray(TAG_ITEM).getJSONObject(0);
			map.put(TAG_ID, user.getString(TAG_ID));
			map.put(TAG_USERNAME, user.getString(TAG_USERNAME));
			map.put(TAG_TOKEN, user.getString(TAG_TOKEN));
			map.put(TAG_ACTIVATE, user.getString(TAG_ACTIVATE));
			// have_phone must be numeric, since getInt is used; it is stored as its decimal
			// string, e.g. 0 becomes "0".
			map.put(TAG_HAVE_PHONE, String.valueOf(user.getInt(TAG_HAVE_PHONE)));
		} else {
			// On failure the reply's status is returned beside success; a failure reply without
			// status throws.
			map.put(TAG_STATUS, json.getString(TAG_STATUS));
		}

		return map;
	}

	public HashMap<String, String> connectFacebook(final String accessToken) throws Exception {
		final List<NameValuePair> params = new ArrayList<>(1);
		params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, accessToken));

		final JSONObject json = requestHttpPost(JsonService.URL_AUTH_FACEBOOK, params);

		final HashMap<String, String> map = new HashMap<>();
		// Unlike signIn, no branch checks the status: result and its user object are required
		// whatever the status, or the call throws.
		map.put(TAG_STATUS, String.valueOf(json.getInt(TAG_STATUS)));
		final JSONObject objectResult = json.getJSONObject(TAG_RESULT);
		final JSONObject objectUser = objectResult.getJSONObject(TAG_USER);
		map.put(TAG_ID, String.valueOf(objectUser.getInt(TAG_ID)));
		// The username entry is filled from the user's email field, not from a name.
		map.put(TAG_USERNAME, objectUser.getString(TAG_EMAIL));
		map.put(TAG_TOKEN, objectResult.getString(TAG_TOKEN));
		map.put(TAG_ACTIVATE, String.valueOf(objectUser.getInt(TAG_ACTIVATE)));
		map.put(TAG_HAVE_PHONE, String.valueOf(objectUser.getInt(TAG_HAVE_PHONE)));

		return map;
	}

	public HashMap<String, String> connectTwitter(final String oauth_token, final String oauth_token_secret) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_OAUTH_TOKEN, oauth_token));
		params.add(new BasicNameValuePair(TAG_OAUTH_TOKEN_SECRET, oauth_token_secret));

		final JSONObject json = requestHttpPost(JsonService.URL_AUTH_TWITTER, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, String.valueOf(json.getInt(TAG_STATUS)));

		// Here the user fields are optional. The first absent key ends the copying, so the map
		// keeps status plus only the entries put before that key, e.g. status and id if email is
		// absent.
		try {
			final JSONObject objectResult = json.getJSONObject(TAG_RESULT);
			final JSONObject objectUser = objectResult.getJSONObject(TAG_USER);
			map.put(TAG_ID, String.valueOf(objectUser.getInt(TAG_ID)));
			map.put(TAG_USERNAME, objectUser.getString(TAG_EMAIL));
			map.put(TAG_TOKEN, objectResult.getString(TAG_TOKEN));
			map.put(TAG_ACTIVATE, String.valueOf(objectUser.getInt(TAG_ACTIVATE)));
			map.put(TAG_HAVE_PHONE, String.valueOf(objectUser.getInt(TAG_HAVE_PHONE)));
		} catch (final Exception e) {

		}
		return map;
	}

	public HashMap<String, String> signUp(final String email, final String password, final String phone) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_EMAIL, email));
		params.add(new BasicNameValuePair(TAG_PASSWORD, password));
		params.add(new BasicNameValuePair(TAG_PHONE, phone));
		// Sign-up alone sends the fixed application id.
		params.add(new BasicNameValuePair(TAG_ID_APPS, ID_APPS));

		final JSONObject json = requestHttpPost(JsonService.URL_SIGN_UP, params);
		final HashMap<String, String> map = new HashMap<>();
		map.put(TAG_STATUS, String.valueOf(json.getInt(TAG_STATUS)));

		// status is read as an int and compared as its decimal text, so 1 becomes "1". Any other
		// status requires result.error_message.
		if (map.get(TAG_STATUS).equals("1")) {
			final JSONObject objectResult = json.getJSONObject(TAG_RESULT);
			map.put(TAG_TOKEN, objectResult.getString(TAG_TOKEN));
			final JSONObject objectUser = objectResult.getJSONObject(TAG_USER);
			map.put(TAG_ID, objectUser.getString(TAG_ID));
			map.put(TAG_EMAIL, objectUser.getString(TAG_EMAIL));
			// Read with getString, so a numeric or textual activate is accepted, unlike
			// connectFacebook, which requires an int.
			map.put(TAG_ACTIVATE, objectUser.getString(TAG_ACTIVATE));
			map.put(TAG_HAVE_PHONE, String.valueOf(objectUser.getInt(TAG_HAVE_PHONE)));
		} else {
			final JSONObject objectResult = json.getJSONObject(TAG_RESULT);
			map.put(TAG_ERROR_MESSAGE, objectResult.getString(TAG_ERROR_MESSAGE));
		}

		return map;
	}

	public HashMap<String, String> resetPassword(final String email) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_EMAIL, email));

		final JSONObject json = requestHttpPost(JsonService.URL_FORGOT, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));

		return map;
	}

	public HashMap<String, String> verifyConfirmationCode(final String id, final String code) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_MEMBER_ID, id));
		params.add(new BasicNameValuePair(TAG_CODE, code));

		final JSONObject json = requestHttpPost(JsonService.URL_VERIFY_CONFIRMATION_CODE, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));

		// result and its error_message are both optional here, so a reply without them returns
		// status alone.
		if (json.has(TAG_RESULT)) {
			final JSONObject objectResult = json.getJSONObject(TAG_RESULT);
			if (objectResult.has(TAG_ERROR_MESSAGE)) {
				map.put(TAG_ERROR_MESSAGE, objectResult.getString(TAG_ERROR_MESSAGE));
			}
		}


		return map;
	}

	public HashMap<String, String> resendConfirmationCode(final String id) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_MEMBER_ID, id));

		final JSONObject json = requestHttpPost(JsonService.URL_RESEND_CONFIRMATION_CODE, params);
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));

		// Only a status other than "1" requires result.error_message; a success reply may omit
		// result.
		if (!map.get(TAG_STATUS).equals("1")) {
			final JSONObject objectResult = json.getJSONObject(TAG_RESULT);
			map.put(TAG_ERROR_MESSAGE, objectResult.getString(TAG_ERROR_MESSAGE));
		}

		return map;
	}

	public HashMap<String, String> changePhone(final String id, final String phone) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_MEMBER_ID, id));
		params.add(new BasicNameValuePair(TAG_PHONE, phone));

		final JSONObject json = requestHttpPost(JsonService.URL_PROFILE_UPDATE_PHONE, params);
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));
		// Unlike verifyConfirmationCode, result.error_message is read for every status, so a reply
		// without it throws even when status reports success.
		final JSONObject objectResult = json.getJSONObject(TAG_RESULT);
		map.put(TAG_ERROR_MESSAGE, objectResult.getString(TAG_ERROR_MESSAGE));

		return map;
	}

	public HashMap<String, String> createProfile(final String id, final String fullName,
	                                             final String address, final String birthday, final String gender) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_ID, id));
		params.add(new BasicNameValuePair(TAG_FULLNAME, fullName));
		params.add(new BasicNameValuePair(TAG_ADDRESS, address));
		// A birthday beginning with "0" is left out of the request, e.g. "0000-00-00" is not sent
		// while "1990-05-01" is; a null birthday throws NullPointerException.
		if (!birthday.startsWith("0")) {
			params.add(new BasicNameValuePair(TAG_BIRTHDAY, birthday));
		}
		params.add(new BasicNameValuePair(TAG_GENDER, gender));

		// Same endpoint as updateProfile; this variant sends no email or phone.
		final JSONObject json = requestHttpPost(JsonService.URL_PROFILE_UPDATE_PROFILE, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		// Only the message of the first item element is returned; an empty or absent item array
		// throws.
		final JSONObject item = json.getJSONArray(TAG_ITEM).getJSONObject(0);
		map.put(TAG_MESSAGE, item.getString(TAG_MESSAGE));

		return map;
	}

	public HashMap<String, String> updateProfile(final String id, final String fullName, final String email,
	                                             final String phone, final String address, final String birthday, final String gender) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_ID, id));
		params.add(new BasicNameValuePair(TAG_FULLNAME, fullName));
		params.add(new BasicNameValuePair(TAG_EMAIL, email));
		params.add(new BasicNameValuePair(TAG_PHONE, phone));
		params.add(new BasicNameValuePair(TAG_ADDRESS, address));
		// Same birthday rule as createProfile.
		if (!birthday.startsWith("0")) {
			params.add(new BasicNameValuePair(TAG_BIRTHDAY, birthday));
		}
		params.add(new BasicNameValuePair(TAG_GENDER, gender));

		final JSONObject json = requestHttpPost(JsonService.URL_PROFILE_UPDATE_PROFILE, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		final JSONObject item = json.getJSONArray(TAG_ITEM).getJSONObject(0);
		map.put(TAG_MESSAGE, item.getString(TAG_MESSAGE));

		return map;
	}

	public HashMap<String, String> likeContent(final String id, final String item_id) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_MEMBER_ID2, id));
		// The date and the local IP address are taken from DeviceHelper at call time.
		params.add(new BasicNameValuePair(TAG_DATE, DeviceHelper.getDateNow()));
		params.add(new BasicNameValuePair(TAG_IP_ADDRESS, DeviceHelper.getLocalIpAddress()));
		// information is always sent as an empty string.
		params.add(new BasicNameValuePair(TAG_INFORMATION, ""));
		params.add(new BasicNameValuePair(TAG_ITEM_ID, item_id));
		params.add(new BasicNameValuePair(TAG_USER_AGENT, VALUE_USER_AGENT));
		params.add(new BasicNameValuePair(TAG_ACTIVITY, VALUE_ACTIVITY_LIKE));

		final JSONObject json = requestHttpPost(JsonService.URL_CONTENT_LOG, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));
		// The reply must carry both status and mode, or this throws.
		map.put(TAG_MODE, json.getString(TAG_MODE));

		return map;
	}

	public HashMap<String, String> commentContent(final String id, final String itemId,
	                                              final String comment, final String parentId) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_MEMBER_ID2, id));
		params.add(new BasicNameValuePair(TAG_DATE, DeviceHelper.getDateNow()));
		// Unlike likeContent, no IP address or user agent is sent, and the item id goes under
		// article_id rather than item_id.
		params.add(new BasicNameValuePair(TAG_INFORMATION, ""));
		params.add(new BasicNameValuePair(TAG_CONTENT_ID, itemId));
		params.add(new BasicNameValuePair(TAG_COMMENT, comment));
		params.add(new BasicNameValuePair(TAG_PARENT_ID, parentId));
		// Every comment is sent with the fixed publish value.
		params.add(new BasicNameValuePair(TAG_PUBLISH, VALUE_PUBLISH));

		final JSONObject json = requestHttpPost(JsonService.URL_CONTENT_COMMENT, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));

		return map;
	}

	public HashMap<String, String> reportItem(final String id, final String itemId, final String abuse) throws Exception {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(TAG_MEMBER_ID2, id));
		params.add(new BasicNameValuePair(TAG_DATE, DeviceHelper.getDateNow()));
		params.add(new BasicNameValuePair(TAG_IP_ADDRESS, DeviceHelper.getLocalIpAddress()));
		params.add(new BasicNameValuePair(TAG_INFORMATION, ""));
		params.add(new BasicNameValuePair(TAG_ITEM_ID, itemId));
		params.add(new BasicNameValuePair(TAG_USER_AGENT, VALUE_USER_AGENT));
		params.add(new BasicNameValuePair(TAG_ABUSE, abuse));
		// Posts to the same log endpoint as likeContent, adding the abuse value and the report
		// activity code.
		params.add(new BasicNameValuePair(TAG_ACTIVITY, VALUE_ACTIVITY_REPORT));

		final JSONObject json = requestHttpPost(JsonService.URL_CONTENT_LOG, params);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_STATUS, json.getString(TAG_STATUS));

		return map;
	}
}
