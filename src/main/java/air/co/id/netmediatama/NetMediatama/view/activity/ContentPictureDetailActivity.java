/*
 * Shows one picture item in detail, with its text, counts, related items, a comment pager and a
 * full comment list. onCreate wires views and starts loader 0 for the item, loader 1 for comments
 * and, only for a logged-in session, loader 2 for the user's profile; onLoadFinished fills the
 * screen from each result and then destroys that loader, so a later initLoader with the same id
 * fetches again. The comment pager advances on its own through a Handler and Runnable that touch,
 * pause and resume stop and restart. Back handling returns from landscape, then from the full
 * comment list, and only then finishes the activity.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.helper.WidgetHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.model.response.Comment;
import air.co.id.netmediatama.NetMediatama.model.response.Comments;
import air.co.id.netmediatama.NetMediatama.model.response.Content;
import air.co.id.netmediatama.NetMediatama.model.response.Contents;
import air.co.id.netmediatama.NetMediatama.model.response.User;
import air.co.id.netmediatama.NetMediatama.model.response.Users;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.CommentListAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.CommentPagerAdapter;
import air.co.id.netmediatama.NetMediatama.view.adapter.VerticalContentListAdapter;
import air.co.id.netmediatama.NetMediatama.view.dialog.CommentDialogFragment;
import air.co.id.netmediatama.NetMediatama.view.dialog.ShareOverflow;
import air.co.id.netmediatama.NetMediatama.view.listener.BaseSwipeListViewListener;
import air.co.id.netmediatama.NetMediatama.view.transformer.DepthPageTransformer;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;
import air.co.id.netmediatama.NetMediatama.view.widget.FixedSpeedScroller;
import air.co.id.netmediatama.NetMediatama.view.widget.NoScrollSwipeListView;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class ContentPictureDetailActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Delay in milliseconds handed to the related-list swing-in animator before the first rows
     * appear.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;

    private SessionHelper session;
    private String id;

    private ScrollView scrollLayout;
    private LinearLayout viewLoader, layoutLoader, layoutReload;
    private ImageView imageBackground;
    private ImageView imageThumbnail;
    private TextView textTitle, textPublishDate, textTotalView;
    private TextView textResume;
    private TextView textTotalLike, textTotalComment;
    private Button buttonShare;
    private TextView textJoinTheConversation;
    private Button buttonPost;

    private RelativeLayout layoutComment;
    private ViewPager pagerComment;
    private Button buttonMore;
    private ListView listComment;

    private TextView textTitleListContent;
    private NoScrollSwipeListView listContent;

    private ShareOverflow shareOverflow;

    /**
     * Set only when loader 0 returns a result; null until then, and the like task, share menu,
     * comment dialog and related-item clicks all read it.
     */
    protected Content content;

    /**
     * Gap in milliseconds between automatic pager steps; each Runnable run posts itself again with
     * this delay.
     */
    private static final long ANIM_PAGER_DELAY = 5000;
    /**
     * True while the user is dragging the pager; the Runnable checks it and stops reposting
     * itself, which ends the automatic chain.
     */
    private boolean slidingOnStop = false;
    private Handler handler;
    private Runnable runnable;

    /**
     * Set while the full comment list replaces the pager, so a comment reload in loader 1 does not
     * make the pager layout visible again.
     */
    private boolean onShowAllComment = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_picture_detail);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(new ActionBarView(this));

        viewLoader = (LinearLayout) findViewById(R.id.view_loader);
        layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);
        imageBackground = (ImageView) findViewById(R.id.image_background);
        imageThumbnail = (ImageView) findViewById(R.id.image_thumbnail);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        textTitle = (TextView) findViewById(R.id.text_title);
        textPublishDate = (TextView) findViewById(R.id.text_publish_date);
        textTotalView = (TextView) findViewById(R.id.text_total_view);
        textResume = (TextView) findViewById(R.id.text_resume);
        textTotalLike = (TextView) findViewById(R.id.text_total_like);
        textTotalComment = (TextView) findViewById(R.id.text_total_comment);
        buttonShare = (Button) findViewById(R.id.button_share);
        textJoinTheConversation = (TextView) findViewById(R.id.text_join_the_conversation);
        buttonPost = (Button) findViewById(R.id.button_post);

        layoutComment = (RelativeLayout) findViewById(R.id.layout_comment);
        pagerComment = (ViewPager) findViewById(R.id.pager_comment);
        buttonMore = (Button) findViewById(R.id.button_more);
        listComment = (ListView) findViewById(R.id.list_comment);

        textTitleListContent = (TextView) findViewById(R.id.text_list_content);
        listContent = (NoScrollSwipeListView) findViewById(R.id.list_content);

        // Get Extra Data
        Bundle extras = getIntent().getExtras();
        // The extras must carry "id", which every loader request sends, and "title", which is read
        // as HTML for the activity title.
        id = extras.getString("id");
        setTitle("Detail Picture " + Html.fromHtml(extras.getString("title")));

        session = new SessionHelper(this);

        // Reflection swaps ViewPager's private scroller for a FixedSpeedScroller that reuses
        // ViewPager's own static interpolator but takes 1000 ms per page; if either field is
        // missing the exception is swallowed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");

            mScroller.setAccessible(true);
            sInterpolator.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(pagerComment.getContext(), (Interpolator) sInterpolator.get(null));
            scroller.setFixedDuration(1000);
            mScroller.set(pagerComment, scroller);
        } catch (Exception e) {
        }

        // The true argument draws pages in reverse order, which the depth effect needs so the
        // incoming page sits behind the outgoing one.
        pagerComment.setPageTransformer(true, new DepthPageTransformer());

        ((ActionBarView) getSupportActionBar().getCustomView()).getButtonBack().setOnClickListener(this);
        pagerComment.setOnTouchListener(this);
        layoutReload.setOnClickListener(this);
        imageThumbnail.setOnClickListener(this);
        textTotalLike.setOnClickListener(this);
        textTotalComment.setOnClickListener(this);
        buttonShare.setOnClickListener(this);
        textJoinTheConversation.setOnClickListener(this);
        buttonPost.setOnClickListener(this);
        buttonMore.setOnClickListener(this);

        // Only front-view and back-view clicks do anything; the other swipe callbacks are required
        // by the listener type and are left empty.
        listContent.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickFrontView(int position) {
                // The target screen depends on the related item's type: a null type or "Video" in
                // any case opens the video screen, any other type opens this picture screen again.
                // Example: type "VIDEO" goes to video, "Photo" goes to picture.
                Intent intent = new Intent(ContentPictureDetailActivity.this, content.getRelatedContent().get(position).getType() != null ? content.getRelatedContent().get(position).getType().equalsIgnoreCase("Video") ? ContentVideoDetailActivity.class : ContentPictureDetailActivity.class : ContentVideoDetailActivity.class);
                intent.putExtra("id", content.getRelatedContent().get(position).getId());
                intent.putExtra("title", content.getRelatedContent().get(position).getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onClickBackView(int position) {
                // Tapping the revealed back view slides the row closed again instead of opening
                // anything.
                listContent.closeAnimate(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }
        });

        // The item and its comments are always requested; the profile request needs the session's
        // user id, so it runs only when logged in.
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);

        if (session.isLogin()) {
            getSupportLoaderManager().initLoader(2, null, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when a related item is opened, so leaving looks like
        // moving back.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.pager_comment:
                // Stops the enclosing scroll view from taking the gesture, so horizontal swipes
                // reach the pager.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // The first move of a drag cancels the pending automatic step; the flag
                        // keeps later moves of the same drag from doing it again.
                        if (handler != null) {
                            if (!slidingOnStop) {
                                slidingOnStop = true;
                                handler.removeCallbacks(runnable);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the automatic slide restarts, but only when the loaded item
                        // lists more than one comment, counting pages from the adapter the pager
                        // already has.
                        if (content != null) {
                            if (content.getComments() != null) {
                                if (content.getComments().size() > 1) {
                                    slidingOnStop = false;
                                    setRunnable(pagerComment.getAdapter().getCount());
                                    handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                                }
                            }
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }

                break;
        }

        // Returns false so the pager still handles the event and the swipe still works.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_thumbnail:
                // Tapping the thumbnail in portrait forces landscape; in landscape the tap does
                // nothing.
                int orientation = getResources().getConfiguration().orientation;

                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
                break;
            case R.id.text_total_like:
                if (session.isLogin()) {
                    // The like request runs off the main thread; a user without a session is sent
                    // to sign in instead.
                    new LikeRequestTask().execute();
                } else
                    startActivity(new Intent().setClass(this, SignInActivity.class));
                break;
            case R.id.text_total_comment:
                // Acts only in landscape: it forces portrait, then shows the full comment list if
                // comments are loaded, or opens the comment dialog when the list has no adapter
                // yet.
                int orientationComment = getResources().getConfiguration().orientation;

                switch (orientationComment) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        if (listComment.getAdapter() != null) {
                            layoutComment.setVisibility(View.GONE);
                            listComment.setVisibility(View.VISIBLE);
                            textTitleListContent.setVisibility(View.GONE);
                            listContent.setVisibility(View.GONE);
                        } else
                            callDialogFragment("0");
                        break;
                }
                break;
            case R.id.button_share:
                shareOverflow.showAsDropDown(v);
                break;
            case R.id.text_join_the_conversation:
                // With no comment adapter there is nothing to show, so the dialog opens to write
                // the first comment; otherwise the full list replaces the pager and the related
                // items.
                if (listComment.getAdapter() == null)
                    callDialogFragment("0");
                else {
                    onShowAllComment = true;
                    layoutComment.setVisibility(View.GONE);
                    listComment.setVisibility(View.VISIBLE);
                    textTitleListContent.setVisibility(View.GONE);
                    listContent.setVisibility(View.GONE);
                }
                break;
            case R.id.button_post:
                // Posting needs a session; otherwise the user goes to sign in first.
                if (session.isLogin())
                    callDialogFragment("0");
                else
                    startActivity(new Intent().setClass(this, SignInActivity.class));
                break;
            case R.id.button_more:
                // Replaces the three-comment pager and the related list with the full comment
                // list, and records that state for later comment reloads.
                onShowAllComment = true;

                layoutComment.setVisibility(View.GONE);
                listComment.setVisibility(View.VISIBLE);

                textTitleListContent.setVisibility(View.GONE);
                listContent.setVisibility(View.GONE);
                break;
            case R.id.button_back:
                // Back first leaves landscape, then closes the full comment list, and only in
                // portrait with the list hidden does it drop loader 0 and finish; onKeyDown
                // repeats the same steps for the hardware key.
                int orientationBack = getResources().getConfiguration().orientation;

                switch (orientationBack) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        if (listComment.getVisibility() == View.VISIBLE) {
                            onShowAllComment = false;

                            layoutComment.setVisibility(View.VISIBLE);
                            listComment.setVisibility(View.GONE);

                            textTitleListContent.setVisibility(View.VISIBLE);
                            listContent.setVisibility(View.VISIBLE);
                        } else {
                            getSupportLoaderManager().destroyLoader(0);
                            finish();
                        }
                        break;
                }
                break;
            case R.id.layout_reload:
                // This works as a retry only because onLoadFinished destroys loader 0, so
                // initLoader builds a new loader and fetches again instead of reusing the old one.
                getSupportLoaderManager().initLoader(0, null, this);

                layoutLoader.setVisibility(View.VISIBLE);
                layoutReload.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int loaderId, Bundle args) {
        // Ids 0 and 1 have their own cases; any other id, here 2, falls to the profile request,
        // which builds a fresh SessionHelper to get the user id.
        Loader<Object> loader = null;

        switch (loaderId) {
            case 0:
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("id", id));

                // Each loader is told the class to parse its response into, which onLoadFinished
                // then casts back to.
                loader = new HttpGetSupportLoader(this, JsonService.URL_DETAIL, nameValuePairs, Contents.class);
                break;
            case 1:
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("idcontent", id));

                loader = new HttpGetSupportLoader(this, JsonService.URL_CONTENT_DETAIL_COMMENT, nameValuePair, Comments.class);
                break;
            default:
                List<NameValuePair> nameValuePairProfile = new ArrayList<NameValuePair>(1);
                nameValuePairProfile.add(new BasicNameValuePair("userid", new SessionHelper(this).getId()));

                loader = new HttpGetSupportLoader(this, JsonService.URL_PROFILE, nameValuePairProfile, Users.class);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // Each case casts the result to the class its loader was built with, so a loader id and
        // its case must stay paired.
        switch (loader.getId()) {
            case 0:
                if (result != null) {
                    Contents contents = (Contents) result;

                    // Only the first item of the response is shown.
                    content = contents.getItems().get(0);
                    // The share menu is built here because it needs the loaded item; the share
                    // button reads it later.
                    shareOverflow = new ShareOverflow(this, content);

                    Picasso.with(this).load(content.getImage()).placeholder(R.drawable.ic_no_image).into(imageThumbnail);

                    textTitle.setText(Html.fromHtml(content.getTitle()));
                    textPublishDate.setText(content.getPublishDate());
                    textTotalView.setText(content.getTotalView() + " Views");
                    textResume.setText(Html.fromHtml(content.getResume()));
                    textTotalLike.setText(content.getTotalLike() + " Likes");
                    textTotalComment.setText(content.getTotalComment() + " Comments");

                    if (content.getRelatedContent() != null && content.getRelatedContent().size() > 0) {
                        // The related list is wrapped in a swing-in animation adapter, which needs
                        // the list view set on it before its animator is used; the display width
                        // goes to the inner adapter.
                        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new VerticalContentListAdapter(this, listContent, content.getRelatedContent(), getWindowManager().getDefaultDisplay().getWidth()));
                        swingBottomInAnimationAdapter.setAbsListView(listContent);
                        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
                        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
                        listContent.setAdapter(swingBottomInAnimationAdapter);
                    } else
                        textTitleListContent.setVisibility(View.GONE);

                    // Scrolls to the top before the loading overlay is hidden, so the page opens
                    // at its start.
                    scrollLayout.smoothScrollTo(0, 0);
                    viewLoader.setVisibility(View.GONE);
                } else {
                    // A null result means the request failed; the spinner is swapped for the retry
                    // layout.
                    layoutLoader.setVisibility(View.GONE);
                    layoutReload.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (result != null) {
                    Comments comments = (Comments) result;

                    List<Comment> comment = comments.getItems();

                    if (comment != null && comment.size() > 0) {
                        List<Comment> dataPagerComments = new ArrayList<Comment>();

                        // Pick up to three comments for the pager, at most one per member
                        for (int i = 0, j = 0; i < 3; ) {
                            j++;

                            // Stops once every comment has been looked at, since j counts one past
                            // the index being read. Example: two comments by the same member add
                            // the first at j=1, skip the second at j=2, and end at j=3 with one
                            // pager page.
                            if (comment.size() == j - 1)
                                break;

                            // After the first pick, a comment is added only if no comment already
                            // picked has the same member id. Example: members A, A, B, C, D give
                            // A, B, C and stop once three are picked.
                            if (i > 0) {
                                boolean notContinue = true;

                                for (int k = 0; k < dataPagerComments.size(); k++) {
                                    if (!dataPagerComments.get(k).getMember().getId().equals(comment.get(j - 1).getMember().getId()))
                                        notContinue = true;
                                    else {
                                        notContinue = false;
                                        break;
                                    }
                                }

                                if (notContinue) {
                                    dataPagerComments.add(comment.get(j - 1));
                                    i++;
                                }
                            } else {
                                dataPagerComments.add(comment.get(j - 1));
                                i++;
                            }
                        }

                        pagerComment.setAdapter(new CommentPagerAdapter(this, dataPagerComments));

                        // The full list gets every comment, while the pager gets only the picked
                        // ones.
                        listComment.setAdapter(new CommentListAdapter(this, comment));
                        WidgetHelper.setListViewHeightBasedOnChildren(listComment);

                        // Auto sliding starts when more than one comment came back, and it steps
                        // over the number of picked pages rather than all comments.
                        if (comment.size() > 1) {
                            slidingOnStop = false;
                            setRunnable(dataPagerComments.size());
                            handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                        }

                        // The pager area stays hidden while the full list is open, so a reload
                        // does not show both.
                        if (!onShowAllComment)
                            layoutComment.setVisibility(View.VISIBLE);
                    } else
                        layoutComment.setVisibility(View.GONE);
                } else
                    Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                // The profile result counts only when it has at least one user; the first user's
                // picture is loaded blurred with radius 25 as the page background, with "&w=250"
                // added to the image URL.
                if (result != null && !((Users) result).getItems().isEmpty()) {
                    Users users = (Users) result;

                    User user = users.getItems().get(0);
                    Picasso.with(this).load(JsonService.URL_THUMB + user.getImageUser() + "&w=250").placeholder(R.drawable.bg_default).transform(new StackBlurTransformation(25)).into(imageBackground);
                } else
                    Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                break;
        }

        // Dropping the loader after every result means the next initLoader with this id sends a
        // new request; setTotalTextComment and the reload button rely on that.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Sends a like for the loaded item with the session's user id off the main thread, then
     * updates the like count on the main thread.
     */
    private class LikeRequestTask extends AsyncTask<String, String, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> responseMap = null;

            try {
                // Any failure is swallowed and leaves the result null, which onPostExecute reports
                // as a network error.
                responseMap = new PostService().likeContent(session.getId(), content.getId());
            } catch (Exception e) {

            }

            return responseMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            if (result != null) {
                // A "mode" of "1" counts as success; any other mode shows the server's "status"
                // text instead.
                if (result.get("mode").equals("1")) {
                    // The new count is read back from the label, so the label must keep the "N
                    // Likes" form set in onLoadFinished. Example: "12 Likes" becomes 13 and shows
                    // "13 Likes".
                    int total = Integer.parseInt(textTotalLike.getText().toString().replace(" Likes", "")) + 1;
                    textTotalLike.setText(total + " Likes");
                } else
                    Toast.makeText(ContentPictureDetailActivity.this, result.get("status"), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(ContentPictureDetailActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new Handler and a self-reposting Runnable over size pages; callers must post the
     * Runnable themselves, because this method only prepares it.
     */
    private void setRunnable(final int size) {
        // A chain already running is stopped, so a tap or a new start never adds a second one
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                if (!slidingOnStop) {
                    // On the last page the pager wraps to the first, otherwise it moves one page
                    // on. Example: with size 3 the pages go 0, 1, 2, 0 every five seconds.
                    if (pagerComment.getCurrentItem() == size - 1)
                        pagerComment.setCurrentItem(0);
                    else
                        pagerComment.setCurrentItem(pagerComment.getCurrentItem() + 1, true);

                    // The Runnable posts itself again, so the chain continues until slidingOnStop
                    // is set or its callbacks are removed.
                    handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        if (content != null) {
            if (content.getComments() != null) {
                if (content.getComments().size() > 1) {
                    // restart the slide that onPause stopped, over the pager's own pages
                    if (handler != null) {
                        slidingOnStop = false;
                        setRunnable(pagerComment.getAdapter().getCount());
                        handler.postDelayed(runnable, ANIM_PAGER_DELAY);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the pending step so the pager does not advance while the screen is not in front.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void callDialogFragment(String parentId) {
        // Opens the comment dialog for the loaded item with the given parent id; every caller in
        // this class passes "0".
        DialogFragment newFragment = new CommentDialogFragment(this, content.getId(), parentId);
        newFragment.show(getFragmentManager(), "comment");
    }

    /**
     * Reloads the comments through loader 1 and raises the comment count shown by one.
     */
    public void setTotalTextComment() {
        getSupportLoaderManager().initLoader(1, null, this);

        // The count is parsed from the label, which must keep the "N Comments" form. Example: "4
        // Comments" becomes "5 Comments".
        int total = Integer.parseInt(textTotalComment.getText().toString().replace(" Comments", "")) + 1;
        textTotalComment.setText(total + " Comments");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same order as the on-screen back button: landscape first, then the full comment
            // list, then finishing.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    if (listComment.getVisibility() == View.VISIBLE) {
                        onShowAllComment = false;

                        layoutComment.setVisibility(View.VISIBLE);
                        listComment.setVisibility(View.GONE);

                        textTitleListContent.setVisibility(View.VISIBLE);
                        listContent.setVisibility(View.VISIBLE);
                    } else {
                        getSupportLoaderManager().destroyLoader(0);
                        finish();

                        // Only the path that finishes reports the key as handled; the other paths
                        // return false.
                        return true;
                    }
                    break;
            }
        }

        return false;
    }
}
