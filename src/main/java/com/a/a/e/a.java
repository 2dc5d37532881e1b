package com.a.a.e;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Lifecycle of a request-manager fragment: tells its listeners onStart on a(), onStop on b() and
 * onDestroy on c(). A listener added later is told the state it joins at once.
 */
public class a implements Lifecycle {

    private final Set<LifecycleListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean started;
    private boolean destroyed;

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void a() {
        started = true;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStart();
        }
    }

    void b() {
        started = false;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStop();
        }
    }

    void c() {
        destroyed = true;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onDestroy();
        }
    }
}
