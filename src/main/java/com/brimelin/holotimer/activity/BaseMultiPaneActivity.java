package com.brimelin.holotimer.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * An activity that can show, in one of its own containers, a fragment in place of an activity
 * that would otherwise be started.
 */
public class BaseMultiPaneActivity extends BaseActivity {

    /**
     * Which fragment stands in for an activity, under which tag and in which container.
     */
    public static class FragmentReplaceInfo {
        private final Class<? extends Fragment> mFragmentClass;
        private final String mFragmentTag;
        private final int mFragmentContainerId;

        public FragmentReplaceInfo(Class<? extends Fragment> fragmentClass, String fragmentTag,
                int fragmentContainerId) {
            mFragmentClass = fragmentClass;
            mFragmentTag = fragmentTag;
            mFragmentContainerId = fragmentContainerId;
        }
    }

    /**
     * Returns the fragments that stand in for the named activity, or null to start the activity.
     */
    protected FragmentReplaceInfo[] onSubstituteFragmentForActivityLaunch(String activityClassName) {
        return null;
    }

    /**
     * Starts the intent's activity, or, where a substitution is given, puts the fragment made with
     * the intent's extras as its arguments into that container instead.
     */
    public void openActivityOrFragment(Intent intent) {
        FragmentReplaceInfo[] infos = onSubstituteFragmentForActivityLaunch(
                intent.getComponent().getClassName());
        if (infos == null) {
            startActivity(intent);
            return;
        }

        for (FragmentReplaceInfo info : infos) {
            onFragmentWillBeReplaced(getSupportFragmentManager().findFragmentById(
                    info.mFragmentContainerId));
            Fragment fragment = Fragment.instantiate(this, info.mFragmentClass.getName(),
                    intent.getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(info.mFragmentContainerId, fragment, info.mFragmentTag)
                    .commit();
        }
    }

    /**
     * Called with the fragment that a substitution is about to replace, or null if there is none.
     */
    public void onFragmentWillBeReplaced(Fragment previousFragment) {
    }

    /**
     * Called by a substituted fragment once it is attached.
     */
    public void onFragmentReplaced(Fragment newFragment) {
    }
}
