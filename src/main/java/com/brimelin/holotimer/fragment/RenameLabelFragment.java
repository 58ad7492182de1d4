/*
 * Shows a dialog with one text field, prefilled with a label, and on confirm renames a timer on a
 * background thread. The arguments carry either a Timer or a guid, both read in onCreate. With a
 * Timer, its label is set in memory and the timer is handed to the rename listener. With only a
 * guid, the label column of the matching row is updated through the content resolver and the
 * listener receives null. The instance is retained, so these fields and the caller's listener
 * survive configuration changes.
 */
package com.brimelin.holotimer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.provider.HoloTimerContract;

public class RenameLabelFragment extends DialogFragment {
    /**
     * The padding is in density-independent units and is turned into pixels in onCreateDialog.
     */
    private final static float PADDING = 15;
    
    private OnRenameCompleteListener mRenameListener;
    private Timer mTimer;
    private String mGuid;
    
    /**
     * Receives the renamed Timer, or null when the rename went through the guid path.
     */
    public interface OnRenameCompleteListener {
        public void onRenameComplete(Timer timer);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HoloTimer_Dialog);
        setRetainInstance(true);
        
        // onCreate is not called again for a retained fragment, so these values are read once and
        // kept across rotation.
        mGuid = getArguments().getString("guid");
        mTimer = getArguments().getParcelable("timer");
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String label = getArguments().getString("label");
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.0, 15 × 2.0 + 0.5 =
        // 30.5, which truncates to 30.
        int pixels = (int) (PADDING * scale + 0.5);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_rename_label);
        builder.setPositiveButton(R.string.menu_label_rename, mClickListener);
        builder.setNegativeButton(R.string.btn_cancel, mClickListener);
        
        LinearLayout layout = new LinearLayout(getActivity());
        // Set padding on the LinearLayout
        layout.setPadding(pixels, pixels, pixels, pixels);
        
        // The field gets a fixed id because the click listener finds it on the dialog later; the
        // view itself is not kept in a field.
        EditText input = new EditText(getActivity());
        // Need an ID for the next step :/
        input.setId(R.id.dialog_edit_field);
        input.setText(label);
        // Selecting all on focus lets the user's typing replace the old label at once.
        input.setSelectAllOnFocus(true);
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        builder.setView(layout);
        
        Dialog dialog = builder.create();
        // This shows the soft keyboard as soon as the dialog appears, so the user can start
        // typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        return dialog;
    }
    
    /**
     * Both buttons share this listener, and the switch tells them apart by button id.
     */
    DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            switch (id) {
            case Dialog.BUTTON_POSITIVE:
                RenameTimerTask renameTask = new RenameTimerTask();
                EditText edit = (EditText) ((Dialog) dialogInterface)
                        .findViewById(R.id.dialog_edit_field);
                String label = edit.getText().toString();
                // A Timer takes precedence over the guid when both arguments are present.
                if (mTimer != null) {
                    renameTask.execute(mTimer, label);
                } else {
                    renameTask.execute(mGuid, label);
                }
                break;
            case Dialog.BUTTON_NEGATIVE:
                // The fragment's dismiss() closes the dialog and also removes the fragment.
                dismiss();
                break;
            }
        }
    };
    
    /**
     * The parameters are untyped so that either a Timer or a guid String can come first, with the
     * new label second.
     */
    class RenameTimerTask extends AsyncTask<Object, Void, Object> {
        
        // Taken on the main thread when the task is made, since the fragment may be detached by
        // the time the work runs.
        final ContentResolver mResolver = getActivity().getContentResolver();
        
        @Override
        protected Object doInBackground(Object... params) {
            // A null first parameter skips the work and yields null.
            if (params[0] != null) {
                if (params[0] instanceof Timer) {
                    Timer timer = (Timer) params[0];
                    timer.setLabel((String) params[1]);
                    return timer;
                } else if (params[0] instanceof String) {
                    String guid = (String) params[0];
                    ContentValues values = new ContentValues();
                    values.put("label", (String) params[1]);

                    // The update matches rows by guid through a selection argument, and the count
                    // of updated rows is not used.
                    mResolver.update(HoloTimerContract.Timers.CONTENT_URI, values,
                            "guid = ?", new String[] {
                                guid });
                }
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Object object) {
            // onPostExecute runs on the main thread, and the result is dropped if no listener was
            // set.
            if (mRenameListener != null) {
                mRenameListener.onRenameComplete((Timer) object);
            }
        }
        
    }
    
    /**
     * The listener is read when the task finishes, so it must be set before then for the result to
     * be delivered.
     */
    public void setOnRenameCompleteListener(OnRenameCompleteListener listener) {
        mRenameListener = listener;
    }
}
