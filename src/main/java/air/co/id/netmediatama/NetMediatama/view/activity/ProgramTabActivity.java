/*
 * Builds a three-tab program browser (Current, Classic, Shows) over one list of program menus
 * fetched from the server, with a blurred profile image behind it. onCreate always starts loader 1
 * for the menus, and starts loader 0 for the profile only when a session is logged in.
 * onLoadFinished handles each result by loader id and then destroys that loader. A successful menu
 * load stores the menus in the static programMenus and only then builds the pager and its
 * fragments, so each ProgramListFragment reads a filled list when it binds. Each fragment filters
 * that shared list by its key and picks a matching adapter and click target.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.PagerChildModel;
import air.co.id.netmediatama.NetMediatama.model.parcelable.ProgramChildMenu;
import air.co.id.netmediatama.NetMediatama.model.response.ProgramMenu;
import air.co.id.netmediatama.NetMediatama.model.response.ProgramMenus;
import air.co.id.netmediatama.NetMediatama.model.response.User;
import air.co.id.netmediatama.NetMediatama.model.response.Users;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.AllProgramRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.ProgramParentRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.ProgramRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BaseRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.fragment.base.BaseRecyclerFragment;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgramTabActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>
{
    private LinearLayout layoutLoader;
    private LinearLayout viewLoader;
    private LinearLayout layoutReload;
    private ActionBarView actionBar;
    private ImageView imageBackground;
    private ViewPager viewPager;

    /**
     * This field is static so that the static nested ProgramListFragment can read it. All three
     * tabs share it, and each successful menu load replaces it.
     */
    private static ArrayList<ProgramMenu> programMenus = new ArrayList<>();
    /**
     * Holds the tab fragments and their titles in pager order; the anonymous pager adapter reads
     * it for pages, count and titles.
     */
    private ArrayList<PagerChildModel> mItemList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_program);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        actionBar = new ActionBarView(this);
        getSupportActionBar().setCustomView(actionBar);
        actionBar.getTextTitle().setText("Program");

        viewLoader = (LinearLayout) findViewById(R.id.view_loader);
        layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);

        imageBackground = (ImageView) findViewById(R.id.image_background);
        viewPager = (ViewPager) findViewById(R.id.tab_program);

        layoutReload.setOnClickListener(this);

        // The profile request needs the session user id, so loader 0 starts only when logged in;
        // loader 1 for the menus takes no parameters.
        SessionHelper sessionHelper = new SessionHelper(this);
        if (sessionHelper.isLogin())
            getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_reload:
                // Both loaders were destroyed when they last finished, so initLoader here creates
                // fresh ones and sends new requests instead of redelivering old results.
                getSupportLoaderManager().initLoader(0, null, this);
                getSupportLoaderManager().initLoader(1, null, this);
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle)
    {
        // Id 1 is the menu request; any other id, which in practice is 0, becomes the profile
        // request.
        switch (i)
        {
            case 1:
                return new HttpGetSupportLoader(this, JsonService.URL_PROGRAM_MENU, ProgramMenus.class);
            default:
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("userid", new SessionHelper(this).getId()));
                return new HttpGetSupportLoader(this, JsonService.URL_PROFILE, nameValuePairs, Users.class);
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object data)
    {
        switch (objectLoader.getId())
        {
            case 1:
                if (data != null)
                {
                    // clear empties the previous list object before the reference is swapped for
                    // the newly loaded items.
                    programMenus.clear();
                    programMenus = ((ProgramMenus) data).getItems();
                    mItemList = new ArrayList<>();
                    // Each key must match a string ProgramListFragment tests: Current and Classic
                    // get their own handling, and any other key is treated like Shows.
                    mItemList.add(new PagerChildModel(ProgramListFragment.newInstance("Current"), "Current"));
                    mItemList.add(new PagerChildModel(ProgramListFragment.newInstance("Classic"), "Classic"));
                    mItemList.add(new PagerChildModel(ProgramListFragment.newInstance("Shows"), "Shows"));
                    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
                    {
                        @Override
                        public Fragment getItem(int position)
                        {
                            // FragmentPagerAdapter calls this only for a position that has no
                            // fragment yet, and gets back the prebuilt instance.
                            return mItemList.get(position).getFragment();
                        }

                        @Override
                        public int getCount()
                        {
                            return mItemList.size();
                        }

                        @Override
                        public CharSequence getPageTitle(int position)
                        {
                            return mItemList.get(position).getTitle();
                        }
                    });
                    // The tab strip takes its tabs from the pager's page titles, so it is attached
                    // after the adapter is set.
                    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
                    tabs.setTextColor(Color.WHITE);
                    tabs.setViewPager(viewPager);
                    viewLoader.setVisibility(View.GONE);
                }
                else
                {
                    // When the menu load returns null, the loading indicator gives way to the
                    // reload view, and tapping it starts both loaders again.
                    layoutLoader.setVisibility(View.GONE);
                    layoutReload.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (data != null)
                {
                    // The catch covers a profile response with no items, where get(0) would throw;
                    // the background then stays as laid out.
                    try
                    {
                        User user = ((Users) data).getItems().get(0);
                        Picasso.with(this)
                                .load(JsonService.URL_THUMB + user.getImageUser() + "&w=250")
                                .placeholder(R.drawable.bg_default)
                                .transform(new StackBlurTransformation(25))
                                .into(imageBackground);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Destroying the loader after each delivery lets a later initLoader with the same id start
        // a new request.
        getSupportLoaderManager().destroyLoader(objectLoader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader)
    {
    }

    public static class ProgramListFragment extends BaseRecyclerFragment
    {
        private String key;
        private ArrayList<ProgramMenu> childMenus;

        /**
         * The key goes in the arguments bundle, which Android keeps when it recreates the
         * fragment.
         */
        private static ProgramListFragment newInstance(String key)
        {
            ProgramListFragment f = new ProgramListFragment();

            Bundle args = new Bundle();
            args.putString("key", key);
            f.setArguments(args);

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // childMenus starts empty each time the view is created, because onBindItemsStart
            // appends to it.
            key = getArguments().getString("key");
            childMenus = new ArrayList<>();
            // Turns off swipe, load-more and spacing in the base fragment, and sets a span count
            // of 2 for the Shows tab only.
            mHasSwipe = false;
            mHasLoadMore = false;
            mHasSpace = false;
            if (key.equals("Shows"))
                mSpanCount = 2;
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        protected BaseRecyclerAdapter initAdapter()
        {
            // Here mItemList is the fragment's inherited member, since a static nested class
            // cannot reach the activity's field. Current gets a ProgramParentRecyclerAdapter whose
            // click opens ProgramListActivity with that menu's children. Classic and Shows clicks
            // open ProgramActivity for a single program.
            return key.equals("Current") ?
                    new ProgramParentRecyclerAdapter(mItemList, new ProgramParentRecyclerAdapter.RecyclerListener()
                    {
                        @Override
                        public void onItemCLickListener(ProgramMenu itemObject)
                        {
                            Intent intent = new Intent(getActivity(), ProgramListActivity.class);
                            intent.putExtra("title", itemObject.getName());

                            // Response child menus are copied into the parcelable ProgramChildMenu
                            // so they can travel as the "list" extra; the cast holds because the
                            // list is created as an ArrayList.
                            List<ProgramChildMenu> childMenus = new ArrayList<>();
                            for (air.co.id.netmediatama.NetMediatama.model.response.ProgramChildMenu childMenu : itemObject.getItems())
                                childMenus.add(new ProgramChildMenu(childMenu.getId(), childMenu.getName(), childMenu.getThumb()));

                            intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) childMenus);

                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }) : key.equals("Classic") ?
                    new ProgramRecyclerAdapter(mItemList, new ProgramRecyclerAdapter.RecyclerListener()
                    {
                        @Override
                        public void onItemCLickListener(ProgramChildMenu itemObject)
                        {
                            Intent intent = new Intent(getActivity(), ProgramActivity.class);
                            intent.putExtra("id", itemObject.getId());
                            intent.putExtra("title", itemObject.getName());

                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }) :
                    new AllProgramRecyclerAdapter(mItemList, new AllProgramRecyclerAdapter.RecyclerListener()
                    {
                        @Override
                        public void onItemCLickListener(ProgramChildMenu itemObject)
                        {
                            Intent intent = new Intent(getActivity(), ProgramActivity.class);
                            intent.putExtra("id", itemObject.getId());
                            intent.putExtra("title", itemObject.getName());

                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });
        }

        @Override
        protected void onBindItemsStart(int limit, int offset)
        {
            // Flag 0 menus go to Current and flag 1 menus to Classic, while Shows takes the whole
            // shared list by reference. Example: with A (flag 0), B (flag 1, three children) and C
            // (flag 1, two children), Current lists A and Classic lists B's three children. Shows
            // lists all children of A, B and C, flattened in order.
            if (key.equals("Current"))
            {
                for (ProgramMenu programMenu : programMenus)
                {
                    if (programMenu.getFlag() == 0)
                        childMenus.add(programMenu);
                }
            }
            else if (key.equals("Classic"))
            {
                for (ProgramMenu programMenu : programMenus)
                {
                    if (programMenu.getFlag() == 1)
                        childMenus.add(programMenu);
                }
            }
            else
                childMenus = programMenus;

            // Current binds the menus themselves, while the other two tabs bind flat lists of
            // child programs.
            if (key.equals("Current"))
                onBindItemsFinish(true, "success", childMenus);
            else if (key.equals("Classic"))
            {
                // Children are converted to the parcelable ProgramChildMenu type that the Classic
                // adapter's listener receives.
                ArrayList<ProgramChildMenu> programChildren = new ArrayList<>();
                // the Classic tab lists the first classic menu's programs; with none it lists nothing
                if (!childMenus.isEmpty())
                    for (air.co.id.netmediatama.NetMediatama.model.response.ProgramChildMenu child : childMenus.get(0).getItems())
                        programChildren.add(new ProgramChildMenu(child.getId(), child.getName(), child.getThumb()));

                onBindItemsFinish(true, "success", programChildren);
            }
            else
            {
                // Every menu's children are appended in menu order with no de-duplication, so a
                // program listed under two menus appears twice.
                ArrayList<ProgramChildMenu> programChildren = new ArrayList<>();
                for (ProgramMenu programMenu : childMenus)
                    for (air.co.id.netmediatama.NetMediatama.model.response.ProgramChildMenu child : programMenu.getItems())
                        programChildren.add(new ProgramChildMenu(child.getId(), child.getName(), child.getThumb()));

                onBindItemsFinish(true, "success", programChildren);

            }
        }
    }
}
