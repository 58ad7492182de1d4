package com.brimelin.holotimer.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimelin.holotimer.R;

/**
 * The screen in our app for showing information that does not fit elsewhere, like credits or legal
 * text.
 */
public class AboutLegacyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The false flag leaves adding the view to container to the framework, which attaches
        // whatever this method returns.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Update the version number text field
        TextView versionField = (TextView) view.findViewById(R.id.version_text_field);
        String version = null;
        try {
            // Flags 0 ask only for basic package info; its versionName becomes the format argument
            // of the version_label string.
            version = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
            versionField.setText(getString(R.string.version_label, version));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version text is never set, so the field shows its layout text.
            Log.wtf("HoloTimer", "We should never get here: " + e.toString());
        }

        // Set the copyright notice
        TextView copyRightField = (TextView) view.findViewById(R.id.copyright_text_field);
        copyRightField.setText(R.string.copyright_label);

        // Make icons text link clickable
        TextView iconsLink = (TextView) view.findViewById(R.id.about_icons_link);
        iconsLink.setOnClickListener(mIconsClick);

        // Make sounds text link clickable
        TextView soundsLink = (TextView) view.findViewById(R.id.about_sounds_link);
        soundsLink.setOnClickListener(mSoundsClick);

        // Make feedback link clickable
        TextView sendFeedback = (TextView) view.findViewById(R.id.about_send_feedback);
        sendFeedback.setOnClickListener(mFeedbackClick);

        return view;
    }

    /**
     * getActivity() runs only when a link is clicked, while the view is shown and the fragment
     * attached, and the system routes the link to an app that can open it.
     */
    View.OnClickListener mIconsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent iconsIntent = new Intent(Intent.ACTION_VIEW);
            iconsIntent.setData(Uri.parse("http://androidicons.com"));
            getActivity().startActivity(iconsIntent);
        }
    };

    View.OnClickListener mSoundsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The recipients go in a String array as EXTRA_EMAIL requires, and the text/plain type
            // makes mail and text-sharing apps eligible.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            final String[] recipients = new String[] { "sounds@mail.example", "" };
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Timer Sounds!");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Let us know what you think...");
            emailIntent.setType("text/plain");
            // Wrapping the intent in a chooser asks the user for an app each time rather than
            // using a saved default.
            getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    };

    View.OnClickListener mFeedbackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built like the sounds mail, but with the feedback recipient and subject.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            final String[] recipients = new String[] { "feedback@mail.example", "" };
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Timer Feedback");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Let us know what you think...");
            emailIntent.setType("text/plain");
            getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    };
}
