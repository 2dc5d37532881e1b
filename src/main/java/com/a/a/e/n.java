package com.a.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.a.a.h_2;

import java.util.HashSet;

/**
 * Fragment that passes its lifecycle callbacks on to the held lifecycle object and joins the child
 * set of the fragment found for its activity.
 */
public class n extends android.support.v4.app.f {

    private final com.a.a.e.a lifecycle;


    public n() {
        this(new com.a.a.e.a());
    }

    @SuppressLint("ValidFragment")
    public n(com.a.a.e.a lifecycle) {
        this.lifecycle = lifecycle;
    }

    private n parentFragment;

    private h_2 requestManager;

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

    com.a.a.e.a getLifecycle() {
        return lifecycle;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        parentFragment = k.a().a(g().g());
        // The lookup can return this fragment itself; the check keeps it out of its own child set.
        if (parentFragment != this) {
            parentFragment.addChildFragment(this);
        }
    }

    public void setRequestManager(h_2 requestManager) {
        this.requestManager = requestManager;
    }

    public h_2 getRequestManager() {
        return requestManager;
    }

    public l getLifecycleListener() {
        return lifecycleListener;
    }

    @Override
    public void m() {
        super.m();
        lifecycle.a();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (requestManager != null) {
            requestManager.a();
        }
    }

    @Override
    public void p() {
        super.p();
        lifecycle.b();
    }

    @Override
    public void r() {
        super.r();
        lifecycle.c();
    }

    @Override
    public void t() {
        super.t();
        // Unregisters from the parent and clears the reference, so a repeated call does nothing.
        if (parentFragment != null) {
            parentFragment.removeChildFragment(this);
            parentFragment = null;
        }
    }

    private class a implements l {
    }


}
