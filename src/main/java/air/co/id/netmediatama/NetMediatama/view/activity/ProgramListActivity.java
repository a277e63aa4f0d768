/*
 * Shows the child programs of one program menu in an animated list and opens ProgramActivity for
 * the tapped entry. The caller passes these entries as a parcelable "list" extra, together with a
 * "title". onCreate builds the list from those extras. Only when a session is logged in does it
 * also start loader 0. The loader callbacks fetch the user's profile and draw that user's image,
 * blurred, as the screen background.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.parcelable.ProgramChildMenu;
import air.co.id.netmediatama.NetMediatama.model.response.User;
import air.co.id.netmediatama.NetMediatama.model.response.Users;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.ProgramListAdapter;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgramListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object>
{
    private LinearLayout viewLoader;
    private LinearLayout layoutReload;
    private ActionBarView actionBar;
    private ImageView imageBackground;
    private ListView listChildprograms;

    private List<ProgramChildMenu> childMenus;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window title and the list contents both come from these extras; the Current tab of
        // ProgramTabActivity sends exactly these two keys.
        Bundle bundle = getIntent().getExtras();
        setTitle("List Program " + bundle.getString("title"));
        childMenus = bundle.getParcelableArrayList("list");

        setContentView(R.layout.activity_list_program);

        // The default home icon and title are hidden, and ActionBarView's own text view shows the
        // title instead.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar = new ActionBarView(this);
        getSupportActionBar().setCustomView(actionBar);
        actionBar.getTextTitle().setText(bundle.getString("title"));

        viewLoader = (LinearLayout) findViewById(R.id.view_loader);
        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);

        imageBackground = (ImageView) findViewById(R.id.image_background);
        listChildprograms = (ListView) findViewById(R.id.list_program);

        // SwingLeftInAnimationAdapter wraps ProgramListAdapter so rows animate in, and it is given
        // the ListView before being set on it.
        AnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(new ProgramListAdapter(this, childMenus));
        animationAdapter.setAbsListView(listChildprograms);
        listChildprograms.setAdapter(animationAdapter);

        // No request feeds the list itself, so the loading view is hidden at once.
        viewLoader.setVisibility(View.GONE);

        layoutReload.setOnClickListener(this);
        listChildprograms.setOnItemClickListener(this);

        SessionHelper sessionHelper = new SessionHelper(this);
        // The profile request needs the stored session user id, so it starts only for a logged-in
        // session; otherwise the background stays as laid out.
        if (sessionHelper.isLogin())
            getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Position i indexes childMenus directly because the adapter was built from that same
        // list.
        Intent intent = new Intent(this, ProgramActivity.class);
        intent.putExtra("id", childMenus.get(i).getId());
        intent.putExtra("title", childMenus.get(i).getName());

        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle)
    {
        // Sends the session user id as the single userid parameter to URL_PROFILE and expects a
        // Users result.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("userid", new SessionHelper(this).getId()));
        return new HttpGetSupportLoader(this, JsonService.URL_PROFILE, nameValuePairs, Users.class);
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object data)
    {
        // The empty check keeps get(0) from failing; with null or empty data the background is
        // left untouched.
        if (data != null && !((Users) data).getItems().isEmpty())
        {
            User user = ((Users) data).getItems().get(0);
            // Appends the w=250 parameter to the image URL and shows bg_default until the image
            // arrives. The image is blurred with radius 25.
            Picasso.with(this)
                    .load(JsonService.URL_THUMB + user.getImageUser() + "&w=250")
                    .placeholder(R.drawable.bg_default)
                    .transform(new StackBlurTransformation(25))
                    .into(imageBackground);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader)
    {
    }
}
