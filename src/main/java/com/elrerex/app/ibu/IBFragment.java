/*
 * Gives fragments a way to reach their host activity: they can get its support action bar, show a
 * snackbar message through MainActivity and read its selected pager page, with fallbacks when the
 * host is of another type.
 */
package com.elrerex.app.ibu;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class IBFragment extends Fragment {

    protected ProgressDialog mProgressDialog__;
    /**
     * Returns null when the host is not an AppCompatActivity, including when the fragment is
     * detached and getActivity() yields null.
     */
    protected ActionBar getSupportActionBar() {
        FragmentActivity act = getActivity();
        if (act instanceof AppCompatActivity)
            return ((AppCompatActivity) act).getSupportActionBar();
        else
            return null;
    }

    @UiThread
    public void sendMessage(String msg) {
        // Messages are dropped without notice when the host is not MainActivity.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).sendMessage(msg);
    }

    public void sendMessage(int res) {
        // Needs an attached fragment, because the string resource is resolved through the
        // activity.
        String msg = getActivity().getString(res);
        sendMessage(msg);
    }

    public int getCurrentSelectedPage() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getCurrentSelectedPage();
        }
        // -1 lies outside the pager's page indices 0 and 1, so callers can tell that no
        // MainActivity host was found.
        return -1;
    }
}
