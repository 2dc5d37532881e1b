/*
 * A fragment that forwards onStart, onStop and onDestroy to its ActivityFragmentLifecycle, and
 * onLowMemory to its RequestManager once one is set. On attach it asks RequestManagerRetriever for
 * the fragment under the retriever's tag in the activity's FragmentManager, and registers as that
 * fragment's child unless the result is itself. On detach it unregisters. The RequestManager is
 * stored here by whoever creates it, and is built from this fragment's lifecycle and tree node.
 */
package com.a.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment that passes its lifecycle callbacks on to the held lifecycle object and joins the child
 * set of the fragment found for its activity.
 */
public class SupportRequestManagerFragment extends android.support.v4.app.Fragment {

    /**
     * Fixed at construction. RequestManagerRetriever hands it to the RequestManager it builds, so
     * that manager follows this fragment's start, stop and destroy.
     */
    private final ActivityFragmentLifecycle lifecycle;


    /**
     * The no-argument constructor, which the framework uses when it recreates a fragment.
     */
    public SupportRequestManagerFragment() {
        this(new ActivityFragmentLifecycle());
    }

    /**
     * Lets the caller supply the lifecycle object. The lint check for fragments with extra
     * constructors is silenced here.
     */
    @SuppressLint("ValidFragment")
    public SupportRequestManagerFragment(ActivityFragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * The fragment found on attach. It is null before attach and after detach.
     */
    private SupportRequestManagerFragment parentFragment;

    private RequestManager requestManager;

    private final RequestManagerTreeNode treeNode = new SupportFragmentRequestManagerTreeNode();

    /**
     * A HashSet, so registering the same child twice leaves one entry.
     */
    private final HashSet<SupportRequestManagerFragment> childFragments =
            new HashSet<SupportRequestManagerFragment>();

    private void addChildFragment(SupportRequestManagerFragment child) {
        childFragments.add(child);
    }

    private void removeChildFragment(SupportRequestManagerFragment child) {
        childFragments.remove(child);
    }

    ActivityFragmentLifecycle getGlideLifecycle() {
        return lifecycle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every such fragment in the activity, the root included, finds the root here. If nothing
        // is under the tag yet, the lookup adds a new fragment.
        parentFragment = RequestManagerRetriever.get()
                .getSupportRequestManagerFragment(getActivity().getSupportFragmentManager());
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

    public RequestManagerTreeNode getRequestManagerTreeNode() {
        return treeNode;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Null until a RequestManager is set, so low memory before then is ignored.
        if (requestManager != null) {
            requestManager.onLowMemory();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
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

    /**
     * Always returns the empty set, whatever childFragments holds.
     */
    private class SupportFragmentRequestManagerTreeNode implements RequestManagerTreeNode {
        @Override
        public Set<RequestManager> getDescendants() {
            return Collections.emptySet();
        }
    }


}
