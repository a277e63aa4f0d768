/*
 * A single navigation row: it inflates a layout with one TextView and offers setters for its
 * title, background, right-side icon and text size. Navigation builds both its front groups and
 * its more-menu children from it.
 */
package air.co.id.netmediatama.NetMediatama.view.widget;

import air.co.id.netmediatama.NetMediatama.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationMenu extends LinearLayout {

    private TextView textTitle;

    public NavigationMenu(Context context) {
        super(context);

        this.initViews();
    }

    public NavigationMenu(Context context, String title) {
        super(context);

        this.initViews();

        this.setTextTitle(title);
    }

    public NavigationMenu(Context context, String title, int background) {
        super(context);

        this.initViews();

        this.setTextTitle(title);
        this.setTextBackground(background);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_menu, this);

        textTitle = (TextView) this.findViewById(R.id.text_title);
    }

    public void setTextTitle(String title) {
        textTitle.setText(title);
    }

    public void setTextBackground(int background) {
        textTitle.setBackgroundResource(background);
    }

    /**
     * Colors the whole row, unlike setTextBackground, which changes only the text view.
     */
    public void setTextBackgroundColor(int background) {
        this.setBackgroundColor(background);
    }

    /**
     * Puts the icon at the right end of the text; passing 0 clears it, just as the other zeros
     * leave left, top and bottom empty.
     */
    public void setTextIcon(int icon) {
        textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    /**
     * The value is read in scaled pixels, the TextView default unit.
     */
    public void setTextSize(int size) {
        textTitle.setTextSize(size);
    }
}
