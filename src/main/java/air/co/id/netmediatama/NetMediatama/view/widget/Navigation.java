/*
 * Builds the side navigation panel inside the home activity's slide-out menu: a header with
 * profile picture, name, email, sign-in and edit controls, and an expandable list of front menu
 * groups. The constructor picks the logged-in or default label array from the session, wraps each
 * label in a NavigationMenu and hands the list to generateDefaultItems, which builds the list
 * adapter. Two support loaders call the JSON service: id 3 fetches the extra links that become the
 * children of group 4, and id 5 fetches the signed-in user's profile for the header and the
 * blurred background. Group clicks are routed by position to activities, the more toggle or
 * logout.
 */
package air.co.id.netmediatama.NetMediatama.view.widget;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.parcelable.ProgramChildMenu;
import air.co.id.netmediatama.NetMediatama.model.response.MoreMenu;
import air.co.id.netmediatama.NetMediatama.model.response.MoreMenus;
import air.co.id.netmediatama.NetMediatama.model.response.ProgramMenu;
import air.co.id.netmediatama.NetMediatama.model.response.User;
import air.co.id.netmediatama.NetMediatama.model.response.Users;
import air.co.id.netmediatama.NetMediatama.view.activity.LiveTvActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ProgramListActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ProgramTabActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.ScheduleActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SettingsActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.SignInActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.UpdateProfileActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.MenuListAdapter;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own click, group-click and loader callback, so all of the panel's event handling
 * stays in this one view.
 */
public class Navigation extends LinearLayout implements View.OnClickListener, ExpandableListView.OnGroupClickListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Its resideMenu supplies the background image view and the layout gravity, and its support
     * loader manager hosts both loaders.
     */
    private HomeActivity activity;

    private ImageView imageProfile;
    private Button buttonSignIn;
    private ImageView buttonEdit;
    private TextView textFullname;
    private TextView textEmail;
    private TextView textTitle;
    private ExpandableListView listMenu;
    private SessionHelper session;

    /**
     * Labels for the top-level groups; the fixed positions used in onGroupClick assume the order
     * of this array.
     */
    private String[] frontMenus;
    /**
     * Set to true by generateDefaultItems; onGroupClick reads it to choose between routing by
     * position and the link or program branch.
     */
    public boolean onFrontMenu;
    /**
     * Flipped by clicks on group 4; it picks that group's icon and, when onFrontMenu is false,
     * decides whether a click opens a link from itemMoreMenuLinks.
     */
    private boolean onMoreMenu;

    private List<View> frontMenuViews = new ArrayList<View>();
    /**
     * Child rows of group 4, refilled in place by loader 3; the map handed to the adapter holds
     * this same list object.
     */
    private List<View> MoreMenuViews = new ArrayList<View>();
    /**
     * Kept parallel to MoreMenuViews, so the link for more item n is at index n.
     */
    private List<String> itemMoreMenuLinks = new ArrayList<String>();

    /**
     * Program groups read by position in the non-front branch of onGroupClick; their items are
     * copied into parcelable children for ProgramListActivity.
     */
    private List<ProgramMenu> programMenus = new ArrayList<ProgramMenu>();

    public Navigation(final HomeActivity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_navigation, this);

        imageProfile = (ImageView) this.findViewById(R.id.image_profile);
        buttonSignIn = (Button) this.findViewById(R.id.button_sign_in);
        buttonEdit = (ImageView) this.findViewById(R.id.button_edit);
        textFullname = (TextView) this.findViewById(R.id.text_fullname);
        textEmail = (TextView) this.findViewById(R.id.text_email);
        textTitle = (TextView) this.findViewById(R.id.text_title);
        listMenu = (ExpandableListView) this.findViewById(R.id.list_menu);
        // Removes the default group arrow; group 4 shows its own expand or close icon instead.
        listMenu.setGroupIndicator(null);

        session = new SessionHelper(getContext());

        // A logged-in session gets the logged label set and starts loader 5 for the profile; a
        // guest gets the default set and a blurred local image as the menu background.
        if (session.isLogin()) {
            frontMenus = getResources().getStringArray(R.array.navigation_logged_items);
            activity.getSupportLoaderManager().initLoader(5, null, this);
        } else {
            frontMenus = getResources().getStringArray(R.array.navigation_default_items);
            Picasso.with(getContext())
                    .load(R.drawable.bg_default)
                    .placeholder(R.drawable.bg_default)
                    .transform(new StackBlurTransformation(25))
                    .into(activity.resideMenu.getImageBackground());
        }

        for (int i = 0; i < frontMenus.length; i++) {
            frontMenuViews.add(new NavigationMenu(getContext(), frontMenus[i]));
        }

        ((NavigationMenu) frontMenuViews.get(1)).setTextIcon(R.drawable.ic_navigation_live_tv);

        // Must run after frontMenuViews is filled, because it builds the adapter from that list.
        generateDefaultItems();

        buttonSignIn.setOnClickListener(this);
        textTitle.setOnClickListener(this);
        listMenu.setOnGroupClickListener(this);
        buttonEdit.setOnClickListener(this);

        // Loader 3 starts in both cases, so guests and signed-in users both get the more links.
        activity.getSupportLoaderManager().initLoader(3, null, this);
    }

    /**
     * Moves an already built panel to the logged-in state: it swaps in the logged label set,
     * starts the profile loader and rebuilds the adapter. If a loader with id 5 is already
     * registered, initLoader reuses it instead of creating a new one.
     */
    public void setIsLogged() {
        // A new list replaces the old one rather than clearing it, so the current adapter keeps
        // its own list until generateDefaultItems installs a new adapter.
        frontMenuViews = new ArrayList<View>();
        frontMenus = getResources().getStringArray(R.array.navigation_logged_items);

        activity.getSupportLoaderManager().initLoader(5, null, this);

        for (int i = 0; i < frontMenus.length; i++) {
            frontMenuViews.add(new NavigationMenu(getContext(), frontMenus[i]));
        }

        ((NavigationMenu) frontMenuViews.get(1)).setTextIcon(R.drawable.ic_navigation_live_tv);

        generateDefaultItems();
    }

    @Override
    public void onClick(View v) {
        // generateDefaultItems hides text_title, so tapping it brings back the front groups;
        // sign-in and edit open their screens with the same slide animation.
        switch (v.getId()) {
            case R.id.text_title:
                generateDefaultItems();
                break;
            case R.id.button_sign_in:
                activity.startActivity(new Intent(getContext(), SignInActivity.class));
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.button_edit:
                getContext().startActivity(new Intent(getContext(), UpdateProfileActivity.class));
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Front groups are routed by fixed position: 0 closes the menu, 1 opens live TV, 2 the
        // schedule, 3 the program tabs, 4 toggles the more section, 5 opens settings and 6 logs
        // out.
        if (onFrontMenu) {
            if (groupPosition == 0) {
                activity.resideMenu.closeMenu();
            } else if (groupPosition == 1) {
                getContext().startActivity(new Intent(getContext(), LiveTvActivity.class));
            } else if (groupPosition == 2) {
                getContext().startActivity(new Intent(getContext(), ScheduleActivity.class));
            } else if (groupPosition == 3) {
                getContext().startActivity(new Intent(getContext(), ProgramTabActivity.class));
            } else if (groupPosition == 4) {
                // This only flips the flag and the icon; the list itself expands or collapses
                // group 4, because the method returns false.
                if (!onMoreMenu) {
                    onMoreMenu = true;
                    ((NavigationMenu) frontMenuViews.get(4)).setTextIcon(R.drawable.ic_navigation_close);
                } else {
                    onMoreMenu = false;
                    ((NavigationMenu) frontMenuViews.get(4)).setTextIcon(R.drawable.ic_navigation_expand);
                }
            } else if (groupPosition == 5) {
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
            } else if (groupPosition == 6) {
                // Logout clears the session, finishes this activity and starts a new HomeActivity,
                // whose new panel reads the session again and so shows the guest state.
                session.logout();
                activity.finish();

                Intent i = new Intent(getContext(), HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }

            // Runs for every front position, including 0 and 4, where no activity was started.
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            // Outside the front groups, a click opens the more link at the same position, or else
            // a program list for that group.
            if (onMoreMenu) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(itemMoreMenuLinks.get(groupPosition))));
            } else {
                Intent i = new Intent(getContext(), ProgramListActivity.class);

                i.putExtra("title", programMenus.get(groupPosition).getName());

                // The response's child items are copied into the parcelable ProgramChildMenu type
                // so the list can travel as an intent extra.
                List<ProgramChildMenu> list = new ArrayList<ProgramChildMenu>();

                for (air.co.id.netmediatama.NetMediatama.model.response.ProgramChildMenu programChildMenu : programMenus.get(groupPosition).getItems()) {
                    list.add(new ProgramChildMenu(
                            programChildMenu.getId(),
                            programChildMenu.getName(),
                            programChildMenu.getThumb()
                    ));
                }

                // The cast holds because the list was created as an ArrayList.
                i.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);

                getContext().startActivity(i);
            }

            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        // Returning false leaves the default expand or collapse to the ExpandableListView, and
        // that is what shows group 4's children.
        return false;
    }

    /**
     * Resets the panel to the front groups: it sets onFrontMenu, reads the login state again to
     * show or hide the header controls, and builds a new adapter from frontMenuViews. It is called
     * from the constructor, from setIsLogged and from a tap on the title.
     */
    public void generateDefaultItems() {
        onFrontMenu = true;

        // Change menu layout gravity
        activity.resideMenu.changelayoutGravity(Gravity.NO_GRAVITY, Gravity.CENTER_VERTICAL);

        // Section Header Views
        imageProfile.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.GONE);

        // Check if user is logged in
        session = new SessionHelper(getContext());
        // Checks a fresh SessionHelper here, so the header reflects any login change made since
        // construction.
        if (session.isLogin()) {
            buttonEdit.setVisibility(VISIBLE);
            textFullname.setVisibility(VISIBLE);
            textEmail.setVisibility(VISIBLE);
            buttonSignIn.setVisibility(GONE);
        } else {
            buttonEdit.setVisibility(GONE);
            textFullname.setVisibility(GONE);
            textEmail.setVisibility(GONE);
            buttonSignIn.setVisibility(VISIBLE);
        }

        // Child lists are keyed by the group index as text; every group gets an empty list except
        // index 4, which gets MoreMenuViews. For example, with seven labels the keys "0" to "6"
        // are created, and only "4" can have rows.
        HashMap<String, List<View>> _listDataChild = new HashMap<String, List<View>>();

        for (int i = 0; i < frontMenuViews.size(); i++) {
            if (i == 4) {
                _listDataChild.put("" + i, MoreMenuViews);
            } else {
                _listDataChild.put("" + i, new ArrayList<View>());
            }
        }

        listMenu.setAdapter(new MenuListAdapter(frontMenuViews, _listDataChild));
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        HttpGetSupportLoader loader = null;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);

        // Id 3 requests the more-menu list as MoreMenus; any other id requests the profile for the
        // session's user id as Users, and that is the only case where the parameter list is
        // filled.
        switch (id) {
            case 3:
                loader = new HttpGetSupportLoader(getContext(), JsonService.URL_MORE_MENU, MoreMenus.class);
                break;
            default:
                parameters.add(new BasicNameValuePair("userid", new SessionHelper(getContext()).getId()));
                loader = new HttpGetSupportLoader(getContext(), JsonService.URL_PROFILE, parameters, Users.class);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // For either loader, a null result is treated as a network failure and only shows a toast.
        if (result != null) {
            switch (loader.getId()) {
                case 3:
                    // Both parallel lists are cleared before refilling, so a repeated delivery
                    // adds no duplicate rows and the links stay aligned with the views by index.
                    MoreMenuViews.clear();
                    itemMoreMenuLinks.clear();

                    for (final MoreMenu moreMenu : ((MoreMenus) result).getItems()) {
                        NavigationMenu menu = new NavigationMenu(getContext(), moreMenu.getTitle());
                        menu.setTextSize(12);
                        // Each child row also opens its link when the row itself is clicked.
                        menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreMenu.getLink())));
                            }
                        });

                        MoreMenuViews.add(menu);

                        itemMoreMenuLinks.add(moreMenu.getLink());
                    }

                    // The group 4 icon is set only when there is at least one more item, and it
                    // follows the current onMoreMenu state.
                    if (((MoreMenus) result).getItems().size() > 0) {
                        if (onMoreMenu) {
                            ((NavigationMenu) frontMenuViews.get(4)).setTextIcon(R.drawable.ic_navigation_close);
                        } else {
                            ((NavigationMenu) frontMenuViews.get(4)).setTextIcon(R.drawable.ic_navigation_expand);
                        }
                    }
                    break;
                case 5:
                    // Only the first user in the response is used.
                    final User user = ((Users) result).getItems().get(0);

                    // A 250-pixel-wide version of the profile image, passed through
                    // StackBlurTransformation(25) as for guests, replaces the menu background.
                    Picasso.with(getContext())
                            .load(JsonService.URL_THUMB + user.getImageUser() + "&w=250")
                            .placeholder(R.drawable.bg_default)
                            .transform(new StackBlurTransformation(25))
                            .into(activity.resideMenu.getImageBackground());

                    textFullname.setText(user.getName());
                    textEmail.setText(user.getEmail());

                    // The cast requires image_profile to sit in a RelativeLayout. Its width and
                    // height are appended to the URL, so 120 by 120 gives "&w=120&h=120".
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageProfile.getLayoutParams();

                    Picasso.with(getContext())
                            .load(JsonService.URL_THUMB + user.getImageUser() + "&w=" + params.width + "&h=" + params.height)
                            .placeholder(R.drawable.ic_no_user)
                            .into(imageProfile);
                    break;
            }
        } else {
            Toast.makeText(getContext(), R.string.text_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No references to the loaded data are held through the loader, so there is nothing to
     * release.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {}
}
