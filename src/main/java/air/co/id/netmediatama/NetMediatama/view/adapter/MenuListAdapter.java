/*
 * Feeds an expandable list with views that already exist: group i is groupViews.get(i), and its
 * children are the list stored in childViews under the string of i, so group 2 reads key "2". No
 * view is inflated or recycled, and ids are plain positions.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable menu whose rows are the very views it is given. Children are keyed by "" + group
 * index; both lists are read live, so views added to them later show on the next layout.
 */
public class MenuListAdapter extends BaseExpandableListAdapter {

    private List<View> groupViews;
    private HashMap<String, List<View>> childViews;

    public MenuListAdapter(List<View> groupViews, HashMap<String, List<View>> childViews) {
        this.groupViews = groupViews;
        this.childViews = childViews;
    }

    @Override
    public int getGroupCount() {
        return groupViews.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group index needs an entry in childViews, even an empty list. For a missing key,
        // HashMap.get returns null and size() throws.
        return childViews.get("" + groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupViews.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childViews.get("" + groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are only positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored: the row is the very view stored for this group, whether it is
        // expanded or not.
        return groupViews.get(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return childViews.get("" + groupPosition).get(childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so a child click listener on the list fires for each one.
        return true;
    }

}
