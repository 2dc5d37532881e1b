package com.a.a.e;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Finds the request-manager fragment of a FragmentManager and the RequestManager of an activity.
 */
public class k {

    private static final String TAG = "com.a.a.e.k";
    private static final k instance = new k();

    public static k a() {
        return instance;
    }

    /**
     * Returns the fragment kept under TAG, adding a new one when there is none. It is added at
     * once, so its own onAttach finds it here.
     */
    public n a(FragmentManager fragmentManager) {
        n fragment = (n) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new n();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * The RequestManager of the activity's root fragment, created on first use with that
     * fragment's lifecycle.
     */
    public RequestManager a(FragmentActivity activity) {
        n fragment = a(activity.getSupportFragmentManager());
        if (fragment.getRequestManager() == null) {
            fragment.setRequestManager(new RequestManager(activity, fragment.getGlideLifecycle(),
                    new RequestManagerTreeNode() {
                        @Override
                        public Set<RequestManager> getDescendants() {
                            return Collections.emptySet();
                        }
                    }));
        }
        return fragment.getRequestManager();
    }
}
