/*
 * A smaller navigation row that inflates the submenu item layout and lets callers set its title
 * and its text color.
 */
package air.co.id.netmediatama.NetMediatama.view.widget;

import air.co.id.netmediatama.NetMediatama.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationSubMenu extends LinearLayout {

    private TextView textTitle;

    public NavigationSubMenu(Context context) {
        super(context);

        this.initViews();
    }

    public NavigationSubMenu(Context context, String title) {
        super(context);

        this.initViews();

        this.setTextTitle(title);
    }

    /**
     * color is a packed ARGB value passed straight to setTextColor, not a resource id.
     */
    public NavigationSubMenu(Context context, String title, int color) {
        super(context);

        this.initViews();

        this.setTextTitle(title);
        this.setTextColor(color);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_submenu, this);

        textTitle = (TextView) this.findViewById(R.id.text_title);
    }

    public void setTextTitle(String title) {
        textTitle.setText(title);
    }

    public void setTextColor(int color) {
        textTitle.setTextColor(color);
    }
}
