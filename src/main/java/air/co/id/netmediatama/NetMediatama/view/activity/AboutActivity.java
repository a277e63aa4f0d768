/*
 * Shows the About screen. onCreate builds a custom action bar and wraps a ListView in an inflated
 * header and footer, then starts loader 0. That loader fetches JsonService.URL_ABOUT through
 * HttpGetSupportLoader and parses it as Abouts. onLoadFinished fills the header text, the history
 * list and two footer thumbnails from the first About item. When the data is null it swaps the
 * loading layout for the reload layout instead. A tap on reload starts the loader again, and a tap
 * on a thumbnail opens that item's YouTube link. The loader is destroyed after every result, so
 * each initLoader makes a fresh request.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.response.About;
import air.co.id.netmediatama.NetMediatama.model.response.Abouts;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.HistoryListAdapter;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.squareup.picasso.Picasso;

public class AboutActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object> {
    private LinearLayout viewLoader;
    private LinearLayout layoutLoader;
    private LinearLayout layoutReload;
    private TextView textAbout;
    private ListView listAbout;
    private ImageView imageThumbnailFounder;
    private TextView textTitleFounder;
    private ImageView imageThumbnailCompanyProfile;
    private TextView textTitleCompanyProfile;
    /**
     * Set in onLoadFinished from the first response item; both thumbnail click cases read their
     * YouTube links from it, so it stays null until data has arrived.
     */
    private About about;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Set content view
        setContentView(R.layout.activity_about);
        // Set action bar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBarView view = new ActionBarView(this);
        view.getTextTitle().setText("About Us");
        getSupportActionBar().setCustomView(view);
        // Set layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Set view loader
        viewLoader = (LinearLayout) findViewById(R.id.view_loader);
        // Set layout loader
        layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
        // Set layout reload
        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);
        // Set header
        View header = inflater.inflate(R.layout.view_header_about, null);
        // The header and footer are inflated with a null parent because addHeaderView and
        // addFooterView attach them; this is why InflateParams is suppressed.
        textAbout = (TextView) header.findViewById(R.id.text_about);
        // Set list about
        listAbout = (ListView) findViewById(R.id.list_about);
        // Set footer
        View footer = inflater.inflate(R.layout.view_footer_about, null);
        imageThumbnailFounder = (ImageView) footer.findViewById(R.id.image_thumbnail_founder);
        textTitleFounder = (TextView) footer.findViewById(R.id.text_title_founder);
        imageThumbnailCompanyProfile = (ImageView) footer.findViewById(R.id.image_thumbnail_company_profile);
        textTitleCompanyProfile = (TextView) footer.findViewById(R.id.text_title_company_profile);
        // Add views
        listAbout.addHeaderView(header);
        listAbout.addFooterView(footer);
        // Add event
        layoutReload.setOnClickListener(this);
        imageThumbnailFounder.setOnClickListener(this);
        imageThumbnailCompanyProfile.setOnClickListener(this);
        // Add event on click
        layoutReload.setOnClickListener(this);
        // Init loader
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reload:
                // Init loader
                getSupportLoaderManager().initLoader(0, null, this);
                // Set visibility
                layoutLoader.setVisibility(View.VISIBLE);
                layoutReload.setVisibility(View.GONE);
                break;
            case R.id.image_thumbnail_founder:
                // ACTION_VIEW on the parsed YouTube URL lets the system choose an app that can
                // open the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(about.getFounders().getVideo().getYoutube())));
                break;
            case R.id.image_thumbnail_company_profile:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(about.getCompanyProfile().getVideo().getYoutube())));
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader delivers a parsed Abouts object or null, and onLoadFinished treats null as a
        // failed load.
        return new HttpGetSupportLoader(this, JsonService.URL_ABOUT, Abouts.class);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (data != null) {
            // Only the first item is used, so the response must hold at least one.
            about = ((Abouts) data).getItems().get(0);
            textAbout.setText(Html.fromHtml(about.getAbout().getContent()));
            // The animation adapter is given the list it animates before it becomes that list's
            // adapter.
            AnimationAdapter adapter = new SwingRightInAnimationAdapter(new HistoryListAdapter(this, about.getMilestones().getHistory()));
            adapter.setAbsListView(listAbout);
            listAbout.setAdapter(adapter);
            // Picasso shows ic_no_image until the remote image loads.
            Picasso.with(this).load(about.getFounders().getImage()).placeholder(R.drawable.ic_no_image).into(imageThumbnailFounder);
            textTitleFounder.setText(about.getFounders().getTitle());
            Picasso.with(this).load(about.getCompanyProfile().getImage()).placeholder(R.drawable.ic_no_image).into(imageThumbnailCompanyProfile);
            textTitleCompanyProfile.setText(about.getCompanyProfile().getTitle());
            // Update view
            viewLoader.setVisibility(View.GONE);
        } else {
            layoutLoader.setVisibility(View.GONE);
            layoutReload.setVisibility(View.VISIBLE);
        }

        // Destroy loader
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
