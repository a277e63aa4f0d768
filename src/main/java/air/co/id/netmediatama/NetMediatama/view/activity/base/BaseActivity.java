/*
 * Common base for the app's activities: it reports each screen to Google Analytics through
 * EasyTracker, plays slide transitions when activities open and close, and routes both the Up
 * button and the back key through one handler that pops fragments before finishing. It also hides
 * the soft keyboard when a tap ends outside the focused text field. The tracker is fetched in
 * onStart, so onResume and onStop rely on onStart having run first, as the activity lifecycle
 * ensures.
 */
package air.co.id.netmediatama.NetMediatama.view.activity.base;

import air.co.id.netmediatama.NetMediatama.R;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class BaseActivity extends AppCompatActivity {

    protected EasyTracker tracker;

    @Override
    protected void onStart() {
        super.onStart();
        tracker = EasyTracker.getInstance(this);
        tracker.activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name sent under the "&cd" key is the activity title plus " Page", so a title
        // of "News" is reported as "News Page".
        if (getTitle() != null)
            tracker.send(MapBuilder.createAppView().set("&cd", getTitle().toString() + " Page").build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        tracker.activityStop(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity opened through this method slides in from the right, and onBack plays the
        // reverse slide when this one closes.
        super.startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Each call pops one fragment back stack entry; only when the stack is empty does the activity
     * finish with the reverse slide.
     */
    public void onBack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count >= 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The event is dispatched first, so children handle it unchanged and the keyboard check
        // only follows.
        boolean ret = super.dispatchTouchEvent(ev);

        View v = getCurrentFocus();

        if(v instanceof EditText) {
            int[] l = new int[2];
            v.getLocationOnScreen( l );
            // Converts raw screen coordinates into the field's parent coordinates: with the field
            // at screen x 100 and left 20, a tap at raw x 90 gives 10, which is left of 20 and so
            // outside.
            float x = ev.getRawX() + v.getLeft() - l[0];
            float y = ev.getRawY() + v.getTop() - l[1];

            if ( ev.getAction() == MotionEvent.ACTION_UP
                    && ( x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom() ) ) {

                // If touch outside the edit text then hide the soft keyboard
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }

        return ret;
    }

}
