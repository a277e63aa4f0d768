/*
 * Base fragment with one flag that subclasses use to detect their first resume.
 */
package air.co.id.netmediatama.NetMediatama.view.fragment.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected boolean mIsCreated = false;

}
