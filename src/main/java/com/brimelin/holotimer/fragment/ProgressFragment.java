package com.brimelin.holotimer.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A progress dialog with a message. One is shown at a time, and dismissFragment closes it.
 */
public class ProgressFragment extends DialogFragment {

    private static ProgressFragment sShownFragment;

    public static void createAndShow(FragmentManager manager, String message) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.show(manager, "progress_fragment");
        sShownFragment = fragment;
    }

    /**
     * Closes the shown dialog, if any. It may be called right after createAndShow.
     */
    public static void dismissFragment() {
        if (sShownFragment != null) {
            sShownFragment.dismiss();
            sShownFragment = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
