package com.a.a.e;

import android.support.v4.app.FragmentManager;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.elvirix.motiononphoto.MyCreation;
import com.elvirix.motiononphoto.MyCreationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerFragmentTest {

    @SuppressWarnings("unchecked")
    private static Set<n> children(n fragment) throws Exception {
        Field field = n.class.getDeclaredField("childFragments");
        field.setAccessible(true);
        return (Set<n>) field.get(fragment);
    }

    @Test
    public void theListsRequestManagerFollowsTheActivity() throws Exception {
        MyCreationTest.addVideo("a.mp4");
        ActivityController<MyCreation> controller = Robolectric.buildActivity(MyCreation.class).setup();
        MyCreation activity = controller.get();
        n root = k.a().a(activity.getSupportFragmentManager());
        RequestManager requestManager = root.getRequestManager();
        assertNotNull(requestManager);

        controller.pause().stop();
        assertTrue(requestManager.isPaused());
        controller.restart();
        assertFalse(requestManager.isPaused());

        final boolean[] lowMemory = {false};
        root.setRequestManager(new RequestManager(activity, root.getGlideLifecycle(), new RequestManagerTreeNode() {
            @Override
            public Set<RequestManager> getDescendants() {
                return Collections.emptySet();
            }
        }) {
            @Override
            public void onLowMemory() {
                lowMemory[0] = true;
            }
        });
        activity.onLowMemory();
        assertTrue(lowMemory[0]);
    }

    @Test
    public void aChildJoinsTheRootOnceAndLeavesOnDetach() throws Exception {
        MyCreation activity = Robolectric.buildActivity(MyCreation.class).setup().get();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        n root = k.a().a(fragmentManager);
        n child = new n();
        fragmentManager.beginTransaction().add(child, "child").commitNow();
        child.onAttach(activity);
        assertEquals(Collections.singleton(child), children(root));

        fragmentManager.beginTransaction().remove(child).commitNow();
        assertTrue(children(root).isEmpty());
        child.onDetach();
        assertTrue(children(root).isEmpty());
    }
}
