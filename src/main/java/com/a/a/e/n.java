package com.a.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;

/**
 * Fragment that passes its lifecycle callbacks on to the held lifecycle object and joins the child
 * set of the fragment found for its activity.
 */
public class n extends android.support.v4.app.Fragment {

    private final com.a.a.e.a lifecycle;


    public n() {
        this(new com.a.a.e.a());
    }

    @SuppressLint("ValidFragment")
    public n(com.a.a.e.a lifecycle) {
        this.lifecycle = lifecycle;
    }

    private n parentFragment;

    private RequestManager requestManager;

    private final l lifecycleListener = new a();

    /**
     * A HashSet, so registering the same child twice leaves one entry.
     */
    private final HashSet<n> childFragments = new HashSet<n>();

    private void addChildFragment(n child) {
        childFragments.add(child);
    }

    private void removeChildFragment(n child) {
        childFragments.remove(child);
    }

    com.a.a.e.a getGlideLifecycle() {
        return lifecycle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentFragment = k.a().a(getActivity().getSupportFragmentManager());
        // The lookup can return this fragment itself; the check keeps it out of its own child set.
        if (parentFragment != this) {
            parentFragment.addChildFragment(this);
        }
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public l getLifecycleListener() {
        return lifecycleListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.a();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (requestManager != null) {
            requestManager.onLowMemory();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.b();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.c();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the parent and clears the reference, so a repeated call does nothing.
        if (parentFragment != null) {
            parentFragment.removeChildFragment(this);
            parentFragment = null;
        }
    }

    private class a implements l {
    }


}
