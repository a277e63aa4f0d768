package air.co.id.netmediatama.NetMediatama.controller.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in user, the GCM registration id and the walkthrough flag, kept in SharedPreferences.
 */
public class SessionHelper {
	private static final String PREF_NAME = "session";

	private static final String KEY_IS_LOGIN = "is_login";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_ID_GCM = "id_gcm";
	private static final String KEY_WALKTHROUGH = "walkthrough";

	private SharedPreferences preferences;

	public SessionHelper(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The second value is a name after sign-in and an email after sign-up; it is stored as given.
	 */
	public void login(String id, String name, String token) {
		preferences.edit()
				.putBoolean(KEY_IS_LOGIN, true)
				.putString(KEY_ID, id)
				.putString(KEY_NAME, name)
				.putString(KEY_TOKEN, token)
				.apply();
	}

	public boolean isLogin() {
		return preferences.getBoolean(KEY_IS_LOGIN, false);
	}

	public String getId() {
		return preferences.getString(KEY_ID, null);
	}

	/**
	 * Removes the user only; the GCM id and the walkthrough flag belong to the device and stay.
	 */
	public void logout() {
		preferences.edit()
				.remove(KEY_IS_LOGIN)
				.remove(KEY_ID)
				.remove(KEY_NAME)
				.remove(KEY_TOKEN)
				.apply();
	}

	public void saveIdGcm(String idGcm) {
		preferences.edit().putString(KEY_ID_GCM, idGcm).apply();
	}

	/**
	 * The GCM id under the key "id_gcm"; the value is null until saveIdGcm has run.
	 */
	public HashMap<String, String> getIdGCM() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_ID_GCM, preferences.getString(KEY_ID_GCM, null));
		return map;
	}

	/**
	 * True once a GCM id has been saved, so HomeActivity registers the device only once.
	 */
	public boolean getStatusGCM() {
		return preferences.getString(KEY_ID_GCM, null) != null;
	}

	public void setWalkthrough() {
		preferences.edit().putBoolean(KEY_WALKTHROUGH, true).apply();
	}

	/**
	 * True once the walkthrough was skipped or finished; a later start then goes straight home.
	 */
	public boolean isWalkthrough() {
		return preferences.getBoolean(KEY_WALKTHROUGH, false);
	}
}
