/*
 * Keeps a started flag and a destroyed flag, and passes each lifecycle call on to every registered
 * listener. Objects that need start, stop and destroy events hear them from the fragment that owns
 * this lifecycle, and that fragment is the only caller of the package-private methods.
 */
package com.a.a.e;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Lifecycle of a request-manager fragment: tells its listeners onStart, onStop and onDestroy as
 * its own are called. A listener added later is told the state it joins at once.
 */
public class ActivityFragmentLifecycle implements Lifecycle {

    /**
     * Backed by a WeakHashMap, so the set holds no strong reference and a listener that nothing
     * else keeps can drop out. Adding the same listener twice keeps a single entry.
     */
    private final Set<LifecycleListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean started;
    private boolean destroyed;

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        // destroyed is checked first because onDestroy never clears started. A listener added
        // before any onStart is told onStop.
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void onStart() {
        started = true;
        // Each loop walks a copy, so a listener that adds listeners from inside its callback does
        // not disturb the iteration.
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStart();
        }
    }

    void onStop() {
        started = false;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStop();
        }
    }

    void onDestroy() {
        destroyed = true;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onDestroy();
        }
    }
}
