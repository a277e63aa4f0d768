/*
 * Popup, half the screen wide, listing report reasons from ReportListAdapter. Tapping one of the
 * first three rows starts a background request that reports itemId with abuse code "1", "2" or "3"
 * for the current session user via PostService. The popup closes right after the tap, without
 * waiting for the reply, and the outcome arrives later as a toast of the server status or a
 * network error. Touches outside the popup also dismiss it.
 */
package air.co.id.netmediatama.NetMediatama.view.dialog;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.view.adapter.ReportListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.HashMap;

public class ReportOverflow extends PopupWindow implements View.OnTouchListener, AdapterView.OnItemClickListener {
    private Activity activity;
    private String itemId;

    /**
     * init runs here, so the popup is fully configured as soon as it is constructed.
     */
    public ReportOverflow(Activity activity, String itemId) {
        this.activity = activity;
        this.itemId = itemId;
        init();
    }

    @SuppressLint("InflateParams")
	public void init() {
        // Inflate overflow layout
        View layout = activity.getLayoutInflater().inflate(R.layout.overflow_share, null);
        // Set it as content view
        setContentView(layout);

        // Config dimension
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        @SuppressWarnings("deprecation")
		Display display = activity.getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
        // Integer division of the default display width, e.g. 1080 px gives 540 and 1081 also
        // gives 540.
        setWidth(screenWidth / 2);

        // Config behavior
        setOutsideTouchable(true);
        setFocusable(true);
        // Routes raw touches to onTouch below, where outside touches are caught.
        setTouchInterceptor(this);
        setBackgroundDrawable(new BitmapDrawable());

        // Set list adapter
        ListView listOverflow = (ListView) layout.findViewById(R.id.list_menu);
        // Row positions in this adapter map to the abuse codes chosen in onItemClick.
        listOverflow.setAdapter(new ReportListAdapter(activity));
        listOverflow.setOnItemClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE arrives because the popup is outside-touchable. It is consumed here, and
        // other events return false so the list still gets its clicks.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position p of 0 to 2 sends code p+1 as a string, e.g. the second row (position 1) sends
        // "2". Any other position sends nothing but still dismisses.
        switch (position) {
            case 0:
                new ReportRequestTask(itemId, "1").execute();
                break;
            case 1:
                new ReportRequestTask(itemId, "2").execute();
                break;
            case 2:
                new ReportRequestTask(itemId, "3").execute();
                break;
            default:
                break;
        }

        // The task keeps its own copy of the item id and toasts through the activity, so it works
        // after the popup is gone.
        dismiss();
    }

    private class ReportRequestTask extends AsyncTask<String, String, HashMap<String, String>> {
        private String abuse;
        private String itemId;

        public ReportRequestTask(String itemId, String abuse) {
            this.itemId = itemId;
            this.abuse = abuse;
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> result = null;

            try {
                PostService service = new PostService();
                // A new SessionHelper is built per request to fetch the current user id.
                result = service.reportItem(new SessionHelper(activity).getId(), itemId, abuse);
            } catch (Exception e) {
            }

            // Null here, from any caught exception, shows the network error toast in
            // onPostExecute.
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            if (result != null) {
                Toast.makeText(activity, result.get("status"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
