/*
 * Runs one authenticated JSON GET request on a background thread for the support-library loader
 * framework. The constructors fix the request URL, optionally with extra query parameters.
 * loadInBackground hands that URL and the expected body class to JsonService. onStartLoading
 * delivers the data field when it is set and otherwise forces a load.
 */
package air.co.id.netmediatama.NetMediatama.controller.loader;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpGetSupportLoader extends AsyncTaskLoader<Object> {
    private Object data;
    private String url;
    private Class<?> responeType;

    /**
     * Constructor.
     * @param context
     */
    public HttpGetSupportLoader(final Context context, final String url, final Class<?> responeType) {
        super(context);
        this.url = url;
        this.responeType = responeType;
    }

    public HttpGetSupportLoader(final Context context, final String url,
                                final List<NameValuePair> parameters, final Class<?> responeType) {
        super(context);
        this.url = url;
        this.responeType = responeType;
        // Parameters are encoded and appended after any query already in url; e.g. a url ending
        // "?a=1" plus the pair (b, "x y") becomes "...?a=1&b=x%20y".
        final Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        for (final NameValuePair parameter : parameters) {
            uriBuilder.appendQueryParameter(parameter.getName(), parameter.getValue());
        }
        this.url = uriBuilder.build().toString();
    }

    /**
     * Triggered when starting async task.
     */
    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    /**
     * Starting async.
     * @return the response body, or null if the request failed.
     */
    @Override
    public Object loadInBackground() {
        try {
            // A new JsonService is built per load. Any exception, including the ones RestTemplate
            // raises for 4xx and 5xx statuses, is swallowed here, so to the caller a failed
            // request looks the same as a null body.
            return new JsonService().requestHttpGet(url, responeType).getBody();
        } catch (final Exception e) {
            return null;
        }
    }
}
