/*
 * Shows one program's detail page: a header with a thumbnail, an HTML description and credits,
 * above a single pager tab that lists the latest episodes. onCreate inflates the header into the
 * pager layout and starts loader 0, whose HttpGetSupportLoader fetches the program JSON as
 * Programs. onLoadFinished fills the header from the first item, stores it in the program field
 * and asks ProgramListFragment to bind that program's episodes. The fragment reads program back
 * from the activity, so the field must be set before initList runs; while it is null, the fragment
 * binds nothing. Menu items toggle the about section, and onReload restarts the loader after a
 * failure.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.ShareHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.helper.utils.ImageUtils;
import air.co.id.netmediatama.NetMediatama.model.PagerChildModel;
import air.co.id.netmediatama.NetMediatama.model.response.Program;
import air.co.id.netmediatama.NetMediatama.model.response.Programs;
import air.co.id.netmediatama.NetMediatama.model.response.SubProgram;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BasePagerActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.ContentProgramRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.CreditListAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.base.BaseRecyclerAdapter;
import air.co.id.netmediatama.NetMediatama.view.fragment.base.BaseRecyclerFragment;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;
import air.co.id.netmediatama.NetMediatama.view.widget.NoScrollListView;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ProgramActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Set only in onLoadFinished; the list fragment and its click listener read it through the
     * host activity.
     */
    private Program program;
    private String id;

    private MenuItem menuItemOpen, menuItemClose;
    private ImageView imageThumbnail;
    private TextView textAboutDescription, textCreditTitle;
    private NoScrollListView listCredit;
    private RelativeLayout layoutAbout;
    /**
     * Created in onBindPagerChilds and called from onLoadFinished; it is the pager's only child.
     */
    private ProgramListFragment fragment;

    public ProgramActivity() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager has only one tab, added in onBindPagerChilds, so its selection indicator is
        // hidden.
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);

        // The empty view covers the content until a successful load hides it; on failure it shows
        // the retry prompt instead.
        mViewEmpty.setVisibility(View.VISIBLE);

        //add customize view into action bar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBarView actionBar = new ActionBarView(this);
        getSupportActionBar().setCustomView(actionBar);

        //get data from previous activity
        Bundle bundle = getIntent().getExtras();
        // The program id later forms the detail URL; the extras bundle must exist, since it is
        // read without a null check.
        id = bundle.getString("id");

        setTitle("Detail Program " + bundle.getString("title"));

        //get detail program view
        View headerDetailProgram = LayoutInflater.from(this).inflate(R.layout.view_header_detail_program, null);

        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        // The header goes into the base layout's header container, so its child views are looked
        // up on headerDetailProgram, not on the activity.
        header.addView(headerDetailProgram);

        layoutAbout = (RelativeLayout) headerDetailProgram.findViewById(R.id.layout_about);
        textAboutDescription = (TextView) headerDetailProgram.findViewById(R.id.text_about_description);
        textCreditTitle = (TextView) headerDetailProgram.findViewById(R.id.text_credit_title);

        listCredit = (NoScrollListView) headerDetailProgram.findViewById(R.id.list_credit);

        imageThumbnail = (ImageView) headerDetailProgram.findViewById(R.id.image_thumbnail);

        //bind HTTP loader
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onBindPagerChilds() {
        fragment = ProgramListFragment.newInstance();
        mPagerChilds.add(new PagerChildModel(fragment, getString(R.string.text_latest)));
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The id parameter here is the loader id, while this.id is the program id. At most 5
        // episodes are requested; for example, program id "12" gives URL_PROGRAM_DETAIL +
        // "12?episode_limit=5".
        String url = JsonService.URL_PROGRAM_DETAIL + this.id + "?episode_limit=5";
        return new HttpGetSupportLoader(this, url, Programs.class);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        //check if result has value
        if (data != null) {
            //get program from main response result
            program = ((Programs) data).getItems().get(0);

            //show program description
            textAboutDescription.setText(Html.fromHtml(program.getAbout()));

            //check if this program has credit or not
            if (program.getCredits() != null) {
                //bind credits to adapter and show to the user
                listCredit.setAdapter(new CreditListAdapter(this, program.getCredits()));
            } else {
                //remove title credit if not to be shown
                textCreditTitle.setVisibility(View.GONE);
            }

            //show thumbnail of the program
            Display display = getWindowManager().getDefaultDisplay();
            // Requests the thumbnail at the display's pixel width; for example, a 1080-pixel-wide
            // screen appends "&w=1080".
            ImageUtils.loadThumbnail(imageThumbnail, JsonService.URL_THUMB + program.getThumbnail() + "&w=" + display.getWidth());

            //check if this program has episode or not
            if (program.getEpisodes() != null) {
                //bind episode list to adapter and show to the user
                fragment.initList();
            } else {
                //if program without episode, make image height the display height minus toolbar
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                // For a 1920-pixel display and a 112-pixel toolbar, the image becomes 1808 pixels
                // tall. The toolbar's layout height must be a fixed size, because MATCH_PARENT and
                // WRAP_CONTENT are negative constants.
                imageThumbnail.getLayoutParams().height = display.getHeight() - toolbar.getLayoutParams().height;
                // CENTER_INSIDE keeps the whole image visible inside the enlarged area, scaling it
                // down without cropping.
                imageThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            mViewEmpty.setVisibility(View.GONE);
        } else {
            // On failure the empty view stays up and shows its reload part with a retry message;
            // onReload then restarts the loader.
            mViewEmptyViewReload.setVisibility(View.VISIBLE);
            mViewEmptyTextViewMessage.setText("Tap to Retry");
            Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
        }

        // Destroying the loader after each delivery means the next initLoader, such as one from a
        // recreated activity, starts a fresh request instead of handing back this result.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    protected void onReload() {
        // restartLoader discards any existing loader 0 and starts a new request with the same
        // callbacks.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.program_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuItemOpen = menu.findItem(R.id.action_open);
        menuItemClose = menu.findItem(R.id.action_close);
        // Recomputed each time the menu is prepared, so the close item follows the about section's
        // visibility; onOptionsItemSelected uses the items cached here.
        menuItemClose.setVisible(layoutAbout.getVisibility() == View.VISIBLE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        // The open and close items toggle the about section and swap which of the two is shown;
        // any other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_open:
                layoutAbout.setVisibility(View.VISIBLE);
                menuItemOpen.setVisible(false);
                menuItemClose.setVisible(true);
                break;
            case R.id.action_close:
                layoutAbout.setVisibility(View.GONE);
                menuItemOpen.setVisible(true);
                menuItemClose.setVisible(false);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    public static class ProgramListFragment extends BaseRecyclerFragment {

        public ProgramListFragment() {
            // Episodes arrive in one batch inside the program response, so the list has no
            // load-more paging.
            mHasLoadMore = false;
        }

        public static ProgramListFragment newInstance() {
            Bundle args = new Bundle();
            ProgramListFragment fragment = new ProgramListFragment();
            // The arguments bundle is empty; the fragment takes its data from the host activity.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected BaseRecyclerAdapter initAdapter() {
            ContentProgramRecyclerAdapter.RecyclerListener mRecyclerListener = new ContentProgramRecyclerAdapter.RecyclerListener() {
                @Override
                public void onItemCLickListener(SubProgram itemObject) {
                    // Tapping an episode opens its video detail screen, passing the episode's id
                    // and title.
                    Intent intent = new Intent(getActivity(), ContentVideoDetailActivity.class);
                    intent.putExtra("id", itemObject.getId());
                    intent.putExtra("title", itemObject.getTitle());
                    startActivity(intent);
                }

                @Override
                public void onItemCLickListener() {
                    Program program = ((ProgramActivity) getActivity()).program;
                    Intent intent = new Intent(getActivity(), ContentResultActivity.class);
                    intent.putExtra("image", program.getThumbnail());
                    intent.putExtra("title", program.getTitle());
                    intent.putExtra("title_ga", "List Episode " + program.getTitle());
                    intent.putExtra("url", JsonService.URL_PROGRAM_CONTENT);
                    intent.putExtra("category", program.getEpisodes().getId());
                    startActivity(intent);
                }

                @Override
                public void onItemShareFBCLickListener(SubProgram itemObject) {
                    ShareHelper shareHelper = new ShareHelper(getActivity(), itemObject.getUrl(), "Facebook");
                    shareHelper.shareLink();
                }

                @Override
                public void onItemShareTwitterCLickListener(SubProgram itemObject) {
                    ShareHelper shareHelper = new ShareHelper(getActivity(), itemObject.getUrl(), "Twitter");
                    shareHelper.shareLink();
                }

                @Override
                public void onItemShareGoogleCLickListener(SubProgram itemObject) {
                    ShareHelper shareHelper = new ShareHelper(getActivity(), itemObject.getUrl(), "Google Plus");
                    shareHelper.shareLink();
                }

                @Override
                public void onItemShareInstagramCLickListener(SubProgram itemObject) {
                    ShareHelper shareHelper = new ShareHelper(getActivity(), itemObject.getThumbnail(), "Instagram");
                    // Instagram shares the item's thumbnail as an image aimed at the given package
                    // and activity; the other targets share the item's link.
                    shareHelper.shareImage("com.instagram.android", "com.instagram.android.activity.MainTabActivity");
                }
            };
            return new ContentProgramRecyclerAdapter(mItemList, mRecyclerListener);
        }

        public void initList() {
            mItemList.clear();
            // Clearing first makes a repeated load replace the list instead of appending to it.
            // mLimit and mOffset are passed through, but onBindItemsStart does not use them.
            onBindItemsStart(mLimit, mOffset);
        }

        @Override
        protected void onBindItemsStart(int limit, int offset) {
            //this screen's program may not have arrived or may lack episodes; a fragment not added yet binds on resume
            Program program = isAdded() ? ((ProgramActivity) getActivity()).program : null;
            if (program != null && program.getEpisodes() != null && isAdded()) {
                mItemList.clear();
                // Binds every episode from the response at once, with a success flag and message.
                // mItemList is cleared again here, so a call that comes straight from the base
                // class does not duplicate items.
                onBindItemsFinish(true, getString(R.string.text_network_success), program.getEpisodes().getItems());
            }
        }
    }
}
