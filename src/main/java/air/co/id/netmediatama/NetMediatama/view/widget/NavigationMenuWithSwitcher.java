/*
 * A navigation row built around a Switch that turns push notifications on or off on the server.
 * setChecked sets the switch from a 1 or 0 value and only then attaches the change listener, so
 * the initial state is not sent. Each later toggle starts a TurnNotificationTask, which shows a
 * progress dialog, posts the stored GCM id with 1 or 0, and on failure shows a toast and puts the
 * switch back.
 */
package air.co.id.netmediatama.NetMediatama.view.widget;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseProgressDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.util.HashMap;

public class NavigationMenuWithSwitcher extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private Switch menuSwitch;

    public NavigationMenuWithSwitcher(Context context) {
        super(context);

        this.initViews();
    }

    public NavigationMenuWithSwitcher(Context context, String title) {
        super(context);

        this.initViews();

        this.setTextTitle(title);
    }

    public NavigationMenuWithSwitcher(Context context, String title, int background) {
        super(context);

        this.initViews();

        this.setTextTitle(title);
        this.setTextBackground(background);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_menu_with_switcher, this);

        menuSwitch = (Switch) this.findViewById(R.id.menu_switch);
    }

    public void setTextTitle(String title) {
        menuSwitch.setText(title);
    }

    public void setTextBackground(int background) {
        menuSwitch.setBackgroundResource(background);
    }

    public void setTextIcon(int icon) {
        menuSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The new state becomes 1 or 0 for the request, and every toggle starts its own task.
        new TurnNotificationTask(b ? 1 : 0).execute();
    }

    /**
     * Any value other than 1 means off. The listener is attached after the state is set, so a
     * first call sets the state without sending a request.
     */
    public void setChecked(int isChecked) {
        if (isChecked == 1) {
            menuSwitch.setChecked(true);
        } else {
            menuSwitch.setChecked(false);
        }

        menuSwitch.setOnCheckedChangeListener(this);
    }

    private class TurnNotificationTask extends AsyncTask<String, Void, HashMap<String, String>> {

        private ProgressDialog dialog;
        /**
         * 1 to enable and 0 to disable, sent to the server as text.
         */
        private int enable;

        public TurnNotificationTask(int enable) {
            this.enable = enable;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new BaseProgressDialog(getContext());
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {

            HashMap<String, String> result = null;

            try {
                // Runs off the UI thread; any exception leaves result null, and onPostExecute
                // reports that as a network error.
                result = new PostService().notificationGCM(new SessionHelper(getContext()).getIdGCM().get("id_gcm"), String.valueOf(enable));
            } catch (Exception e) {}

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            dialog.dismiss();

            // Only a null result counts as failure; the contents of a returned map are not
            // checked.
            if (result == null) {
                Toast.makeText(getContext(), R.string.text_network_error, Toast.LENGTH_SHORT).show();
                // The server kept its state, so the switch goes back without sending again.
                menuSwitch.setOnCheckedChangeListener(null);
                // 1 - enable flips the value: a failed enable (1) puts the switch back to off (0),
                // and a failed disable puts it back to on.
                setChecked(1 - enable);
            }
        }
    }
}
