package com.brimelin.holotimer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.util.AppUtils;

public class EndTimerFragment extends DialogFragment {
    
    /**
     * The click listener is handed to the dialog in onCreateDialog, so it must be set before the
     * dialog is built; the dismiss listener is called from onDismiss. Retaining the instance keeps
     * them across configuration changes.
     */
    DialogInterface.OnClickListener mClickListener;
    DialogInterface.OnDismissListener mDismissListener;
    
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mClickListener = listener;
    }
    
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // DialogFragment builds the dialog before it asks for a view, so getDialog() is not null
        // here. Returning null keeps the AlertDialog's own content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return null;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "timer" argument must be present; its label and formatted duration are shown.
        Timer timer = getArguments().getParcelable("timer");
        AlertDialog.Builder builder = AppUtils.getAlertBuilder(getActivity());
        builder.setTitle(timer.getLabel());
        
        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_endtimer, null,
                false);
        TextView durationText = (TextView) layout.findViewById(R.id.timer_text_view);
        durationText.setText(timer.getFormattedDuration());
        builder.setView(layout);
        builder.setNeutralButton(R.string.btn_end, mClickListener);
        
        return builder.create();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dialog closed with its old window, as on rotation, is not the one shown now: it was not
        // dismissed by the user, and must not take the new one and this fragment with it.
        if (dialog != getDialog())
            return;
        super.onDismiss(dialog);
        // DialogFragment takes the dialog's dismiss listener for itself, so the caller's is called
        // here.
        if (mDismissListener != null)
            mDismissListener.onDismiss(dialog);
    }
}
