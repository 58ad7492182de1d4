/*
 * Builds a yes/no alert from the fragment arguments and, on yes, deletes the rows under the timers
 * content URI whose guid matches before telling the listener. Both buttons share one click
 * listener, so the listener hears true for yes and false for no. Closing the dialog without
 * pressing a button never reaches the listener.
 */
package com.brimelin.holotimer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.provider.HoloTimerContract;

/**
 * Asks before deleting the timer with the "guid" argument, titled with "title" and showing the
 * "message" string id. Yes deletes it; the answer goes to the listener.
 */
public class DeleteConfirmationFragment extends DialogFragment {

    public interface OnConfirmationCompletedListener {
        public void onConfirmationCompleted(boolean result);
    }

    /**
     * Optional and not kept in the arguments, so a recreated fragment has a null listener until it
     * is set again.
     */
    private OnConfirmationCompletedListener mListener;

    public void setOnConfirmationCompletedListener(OnConfirmationCompletedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("title"));
        // The message is a string resource id, not text, so the caller must put an int under
        // "message".
        builder.setMessage(args.getInt("message"));
        builder.setPositiveButton(R.string.btn_yes, mClickListener);
        builder.setNegativeButton(R.string.btn_no, mClickListener);
        return builder.create();
    }

    DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button other than the positive one, here only No, counts as a refusal.
            boolean confirmed = which == DialogInterface.BUTTON_POSITIVE;
            if (confirmed) {
                // The guid is bound through the placeholder rather than pasted into the SQL text.
                getActivity().getContentResolver().delete(HoloTimerContract.Timers.CONTENT_URI,
                        "guid = ?", new String[] { getArguments().getString("guid") });
            }
            // Called only after the delete call has returned, so a listener that reloads data runs
            // after it.
            if (mListener != null) {
                mListener.onConfirmationCompleted(confirmed);
            }
        }
    };
}
