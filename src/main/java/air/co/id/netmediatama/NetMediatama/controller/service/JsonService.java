/*
 * Holds the endpoint URLs of the remote content API and performs authenticated JSON GET requests
 * through Spring's RestTemplate. Most URLs derive from one root that a system property can
 * override; the thumbnail and ad-server bases have their own properties. All of these are read
 * once, when the class is initialized. Each instance owns a RestTemplate with an added Jackson
 * converter. requestHttpGet sends JSON Accept and Basic Authorization headers and deserializes the
 * body into the class the caller passes. PostService reuses the authorization constant for its
 * form POSTs.
 */
package air.co.id.netmediatama.NetMediatama.controller.service;

import android.util.Base64;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class JsonService {
	/**
	 * Evaluated during class initialization, so setting the property later changes none of the
	 * URLs below.
	 */
	private static final String URL_ROOT = System.getProperty("netmediatama.api.root", "https://api.media-service.example/1.0");

	public static final String URL_SEARCH = URL_ROOT + "/search/items";
	/**
	 * Several constants already carry a query string, so parameters appended through Uri.Builder
	 * are joined with '&' rather than starting a new query.
	 */
	public static final String URL_ADVERTISE = URL_ROOT + "/ads/items?ctx=mobile";
	public static final String URL_BANNER = URL_ROOT + "/schedule/banner";
	public static final String URL_MOST_POPULAR_CONTENT = URL_ROOT + "/votw/items?publish=2&notcj=yes";
	public static final String URL_LATEST_CONTENT = URL_ROOT + "/recentupdate/items?notcj=yes";
	public static final String URL_PROGRAM_CONTENT = URL_ROOT + "/recentupdate/items";
	public static final String URL_MORE_MENU = URL_ROOT + "/top_menu/items";
	public static final String URL_DETAIL = URL_ROOT + "/netapps/detail/items?parent=60";
	public static final String URL_ABOUT = URL_ROOT + "/netapps/about";
	public static final String URL_LIVE_TV = URL_ROOT + "/livetv/info";
	public static final String URL_SCHEDULE = URL_ROOT + "/schedule/items";
	/**
	 * Ends with an empty id value; text concatenated directly onto it becomes the id.
	 */
	public static final String URL_STATIC_PAGE = URL_ROOT + "/staticpage/items?id=";
	public static final String URL_CITIES = URL_ROOT + "/dataoption/all?data=1";
	public static final String URL_PROFILE = URL_ROOT + "/updateprofile/items";
	public static final String URL_PROFILE_UPDATE_PHOTO = URL_ROOT + "/updateprofile/image_user";
	/**
	 * Same path as URL_PROFILE, just as URL_CONTENT_DETAIL_COMMENT and URL_CONTENT_COMMENT are
	 * identical.
	 */
	public static final String URL_PROFILE_UPDATE_PROFILE = URL_ROOT + "/updateprofile/items";
	public static final String URL_PROFILE_UPDATE_PHONE = URL_ROOT + "/updateprofile/mailhp?";
	public static final String URL_SIGN_IN = URL_ROOT + "/login/items";
	public static final String URL_SIGN_UP = URL_ROOT + "/netapps/signup";
	public static final String URL_AUTH_FACEBOOK = URL_ROOT + "/user/authorize_facebook";
	public static final String URL_AUTH_TWITTER = URL_ROOT + "/user/authorize_twitter";
	public static final String URL_FORGOT = URL_ROOT + "/forgot/send";
	public static final String URL_VERIFY_CONFIRMATION_CODE = URL_ROOT + "/confirmation/check";
	public static final String URL_RESEND_CONFIRMATION_CODE = URL_ROOT + "/confirmation/send";

	public static final String URL_CONTENT_DETAIL_COMMENT = URL_ROOT + "/comment/items";
	public static final String URL_CONTENT_LOG = URL_ROOT + "/log/items";
	public static final String URL_CONTENT_COMMENT = URL_ROOT + "/comment/items";

	public static final String URL_PROGRAM_MENU = URL_ROOT + "/netapps/program";
	public static final String URL_PROGRAM_DETAIL = URL_ROOT + "/netapps/programdetail/";

	public static final String URL_REGISTER_GCM = URL_ROOT + "/device/register";
	public static final String URL_LINKED_GCM = URL_ROOT + "/device/linkuser";
	public static final String URL_SET_NOTIFICATION_GCM = URL_ROOT + "/device/notification";
	public static final String URL_GET_NOTIFICATION_GCM = URL_ROOT + "/device/get_notification";
	/**
	 * Not built from URL_ROOT, so overriding the API root leaves this and the ad-server base
	 * unchanged.
	 */
	public static final String URL_THUMB = System.getProperty("netmediatama.thumb.url", "http://www.media-thumbs.example/thumb?src=");
	public static final String URL_AD_SERVER = System.getProperty("netmediatama.ads.url", "http://adserver.example/www/delivery/");

	/**
	 * Computed once at class load. NO_WRAP keeps the Base64 output free of line breaks, which a
	 * header value must not contain.
	 */
	public static final String authorization = "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP);

	protected RestTemplate restTemplate;

	public JsonService() {
		restTemplate = new RestTemplate();
		final MappingJackson2HttpMessageConverter messageConverter = new MappingJackson2HttpMessageConverter();
		// With this feature, an empty JSON string where an object is expected deserializes to null
		// instead of failing the whole response.
		messageConverter.getObjectMapper().configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
		restTemplate.getMessageConverters().add(messageConverter);
	}

	/**
	 * Built fresh for every request; it carries headers only, no body.
	 */
	private HttpEntity<?> getRequestEntity() {
		final HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		httpHeaders.add("Authorization", authorization);
		return new HttpEntity<Object>(httpHeaders);
	}

	/**
	 * The unchecked cast accepts any class at runtime. The body is then an instance of
	 * responseType but typed as Object, so callers must cast it. Non-2xx responses surface as
	 * exceptions from RestTemplate's default error handler.
	 */
	@SuppressWarnings("unchecked")
	public ResponseEntity<Object> requestHttpGet(final String url, final Class<?> responseType) {
		return restTemplate.exchange(url, HttpMethod.GET, getRequestEntity(), (Class<Object>) responseType);
	}
}
