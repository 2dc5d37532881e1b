/*
 * Holds one shared retriever that finds or adds the fragment kept under TAG in a FragmentManager,
 * and hangs one RequestManager on that fragment per activity. get(activity) goes through
 * getSupportRequestManagerFragment, so the fragment exists and is attached before the manager is
 * built from its lifecycle and tree node. Later calls return the same manager.
 */
package com.a.a.e;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bumptech.glide.RequestManager;

/**
 * Finds the request-manager fragment of a FragmentManager and the RequestManager of an activity.
 */
public class RequestManagerRetriever {

    /**
     * The tag of the root fragment. SupportRequestManagerFragments added under other tags register
     * with the one found here when they attach.
     */
    private static final String TAG = "com.a.a.e.RequestManagerRetriever";
    private static final RequestManagerRetriever instance = new RequestManagerRetriever();

    public static RequestManagerRetriever get() {
        return instance;
    }

    /**
     * Returns the fragment kept under TAG, adding a new one when there is none. It is added at
     * once, so its own onAttach finds it here.
     */
    public SupportRequestManagerFragment getSupportRequestManagerFragment(
            FragmentManager fragmentManager) {
        SupportRequestManagerFragment fragment =
                (SupportRequestManagerFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SupportRequestManagerFragment();
            // commitNow runs the transaction before returning. With a plain commit, a second call
            // made before it ran would not find the fragment by TAG and would add another one.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * The RequestManager of the activity's root fragment, created on first use with that
     * fragment's lifecycle and tree node.
     */
    public RequestManager get(FragmentActivity activity) {
        SupportRequestManagerFragment fragment =
                getSupportRequestManagerFragment(activity.getSupportFragmentManager());
        // A manager is created only on the first call for this fragment; later calls return the
        // one stored on it.
        if (fragment.getRequestManager() == null) {
            fragment.setRequestManager(new RequestManager(activity, fragment.getGlideLifecycle(),
                    fragment.getRequestManagerTreeNode()));
        }
        return fragment.getRequestManager();
    }
}
