/*
 * Builds a settings screen from menu rows and shows whether server-side notifications are on for
 * this device. onCreate creates the rows, adds them to listSettings and then branches on the login
 * state. A logged-in user first gets profile loader 0, whose onLoadFinished blurs the user's
 * picture into the background and then starts getStatusNotificationTask. A guest gets that task at
 * once. The task sends the stored GCM id and sets the switch from the reply; on failure it shows
 * layoutReload, whose click starts the task again.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.model.response.User;
import air.co.id.netmediatama.NetMediatama.model.response.Users;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;
import air.co.id.netmediatama.NetMediatama.view.widget.NavigationMenu;
import air.co.id.netmediatama.NetMediatama.view.widget.NavigationMenuWithSwitcher;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object> {

    private ActionBarView actionBar;

    /**
     * viewLoader is hidden only after a successful status reply; until then layoutLoader and
     * layoutReload swap visibility inside it.
     */
    private LinearLayout viewLoader;
    private LinearLayout layoutLoader;
    private LinearLayout layoutReload;

    private ImageView imageBackground;
    private LinearLayout listSettings;

    private NavigationMenu menuSetting;
    private NavigationMenuWithSwitcher menuNotification;
    private NavigationMenu menuHelp;
    private NavigationMenu menuAboutUs;
    private NavigationMenu menuContactUs;
    private NavigationMenu menuPrivacy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Hiding the home icon and title and enabling the custom view lets actionBar take the
        // whole bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        actionBar = new ActionBarView(this);
        actionBar.getTextTitle().setText("Back");

        getSupportActionBar().setCustomView(actionBar);

        viewLoader = (LinearLayout) findViewById(R.id.view_loader);
        layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);

        imageBackground = (ImageView) findViewById(R.id.image_background);
        listSettings = (LinearLayout) findViewById(R.id.list_settings);

        // menuSetting and menuHelp get a dark text background and no click listener; only About
        // Us, Contact Us and Privacy are wired to screens in this method.
        menuSetting = new NavigationMenu(this, "Setting");
        menuSetting.setPadding(8, 8, 8, 8);
        menuSetting.setTextBackgroundColor(Color.parseColor("#2D292A"));

        menuNotification = new NavigationMenuWithSwitcher(this, "Notification");
        menuNotification.setPadding(8, 8, 8, 8);

        menuHelp = new NavigationMenu(this, "HELP & SUPPORT");
        menuHelp.setPadding(8, 8, 8, 8);
        menuHelp.setTextBackgroundColor(Color.parseColor("#2D292A"));

        menuAboutUs = new NavigationMenu(this, "About Us");
        menuAboutUs.setPadding(8, 8, 8, 8);

        menuContactUs = new NavigationMenu(this, "Contact Us");
        menuContactUs.setPadding(8, 8, 8, 8);

        menuPrivacy = new NavigationMenu(this, "Privacy & Policy");
        menuPrivacy.setPadding(8, 8, 8, 8);

        menuAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        menuContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact Us and Privacy open the same InfoActivity and differ only in the title
                // and fixed id strings passed as extras.
                Intent intent = new Intent(SettingsActivity.this, InfoActivity.class);
                intent.putExtra("title", "Contact Us");
                intent.putExtra("id", "154996");

                startActivity(intent);
            }
        });

        menuPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, InfoActivity.class);
                intent.putExtra("title", "Privacy & Policy");
                intent.putExtra("id", "154999");

                startActivity(intent);
            }
        });

        // The order of these addView calls is the top-to-bottom order of the rows.
        listSettings.addView(menuSetting);
        listSettings.addView(menuNotification);
        listSettings.addView(menuHelp);
        listSettings.addView(menuAboutUs);
        listSettings.addView(menuContactUs);
        listSettings.addView(menuPrivacy);

        layoutReload.setOnClickListener(this);

        // The profile request needs a logged-in session because onCreateLoader sends the session
        // user id.
        if (new SessionHelper(this).isLogin()) {
            // initLoader hands back an existing loader with id 0 if one is already running, so a
            // recreated activity does not send a second request. onCreateLoader ignores the id.
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            new getStatusNotificationTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reload:

                new getStatusNotificationTask().execute();

                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // One GET parameter, userid, is taken from the session, and the reply is parsed into
        // Users.
        String url = JsonService.URL_PROFILE;

        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("userid", new SessionHelper(this).getId()));

        return new HttpGetSupportLoader(this, url, params, Users.class);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // On a null result no background image is loaded; the status request runs either way.
        if (data != null) {
            // Only the first user in the reply is used. The picture URL is URL_THUMB plus the
            // image value plus "&w=250", so the image field is appended directly to that base.
            // bg_default shows until the download ends, and the result is blurred with radius 25.
            User user = ((Users) data).getItems().get(0);
            Picasso.with(this)
                .load(JsonService.URL_THUMB + user.getImageUser() + "&w=250")
                .placeholder(R.drawable.bg_default)
                .transform(new StackBlurTransformation(25))
                .into(imageBackground);
        }

        // For logged-in users the status request runs only after the profile request has ended.
        new getStatusNotificationTask().execute();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Runs the notification-status request off the main thread and drives the loader and reload
     * views around it.
     */
    private class getStatusNotificationTask extends AsyncTask<String, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The reload view is hidden while a request runs, so repeated taps cannot start
            // overlapping tasks from it.
            layoutLoader.setVisibility(View.VISIBLE);
            layoutReload.setVisibility(View.GONE);
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> result = null;

            try {
                // The device's GCM id is read from the session map under "id_gcm". Any exception,
                // from the network or from parsing, becomes a null result.
                result = new PostService().getStatusNotification(new SessionHelper(SettingsActivity.this).getIdGCM().get("id_gcm"));
            } catch (Exception exception) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            if (result != null) {
                // The "enabled" value is parsed as an int and passed to setChecked, so the server
                // must send it as a number.
                menuNotification.setChecked(Integer.parseInt(result.get("enabled")));

                viewLoader.setVisibility(View.GONE);
            } else {
                layoutLoader.setVisibility(View.GONE);
                layoutReload.setVisibility(View.VISIBLE);
            }
        }
    }
}
