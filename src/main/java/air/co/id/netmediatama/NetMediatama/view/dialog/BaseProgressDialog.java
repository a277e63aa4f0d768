/*
 * Progress dialog preset with the app's loading message and setIndeterminate(false), so callers
 * only need show and dismiss.
 */
package air.co.id.netmediatama.NetMediatama.view.dialog;

import air.co.id.netmediatama.NetMediatama.R;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseProgressDialog extends ProgressDialog {

    public BaseProgressDialog(Context context) {
        super(context);

        this.setMessage(getContext().getString(R.string.text_loading));
        this.setIndeterminate(false);
    }

}
