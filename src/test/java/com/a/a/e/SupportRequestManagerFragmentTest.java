/*
 * Robolectric tests of the fragment kept under RequestManagerRetriever's tag in a MyCreation
 * activity. They check that its RequestManager pauses and resumes with the activity and hears low
 * memory. They also check that another such fragment joins the root's child set once and leaves it
 * on detach. The private child set is read through reflection.
 */
package com.a.a.e;

import android.support.v4.app.FragmentManager;

import com.bumptech.glide.RequestManager;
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
public class SupportRequestManagerFragmentTest {

    @SuppressWarnings("unchecked")
    private static Set<SupportRequestManagerFragment> children(
            SupportRequestManagerFragment fragment) throws Exception {
        // The private field is looked up by name, so renaming childFragments breaks this helper.
        Field field = SupportRequestManagerFragment.class.getDeclaredField("childFragments");
        field.setAccessible(true);
        return (Set<SupportRequestManagerFragment>) field.get(fragment);
    }

    @Test
    public void theListsRequestManagerFollowsTheActivity() throws Exception {
        MyCreationTest.addVideo("a.mp4");
        ActivityController<MyCreation> controller = Robolectric.buildActivity(MyCreation.class).setup();
        MyCreation activity = controller.get();
        SupportRequestManagerFragment root = RequestManagerRetriever.get()
                .getSupportRequestManagerFragment(activity.getSupportFragmentManager());
        // Setting up the activity must already have created the root's RequestManager, which
        // assertNotNull checks.
        RequestManager requestManager = root.getRequestManager();
        assertNotNull(requestManager);

        // Stopping the activity reaches the fragment's onStop, then its lifecycle's onStop, then
        // the manager. Restarting reaches onStart by the same path.
        controller.pause().stop();
        assertTrue(requestManager.isPaused());
        controller.restart();
        assertFalse(requestManager.isPaused());

        final boolean[] lowMemory = {false};
        // The subclass only records the call, so the test sees whether activity.onLowMemory
        // reaches the manager through the fragment.
        root.setRequestManager(new RequestManager(activity, root.getGlideLifecycle(),
                root.getRequestManagerTreeNode()) {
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
        SupportRequestManagerFragment root =
                RequestManagerRetriever.get().getSupportRequestManagerFragment(fragmentManager);
        SupportRequestManagerFragment child = new SupportRequestManagerFragment();
        // Committed under another tag, so it is not the root. commitNow attaches it, and its
        // onAttach adds it to the root.
        fragmentManager.beginTransaction().add(child, "child").commitNow();
        // A second onAttach registers the child again, yet the set still holds it once.
        child.onAttach(activity);
        assertEquals(Collections.singleton(child), children(root));

        // Removing the child detaches it, which takes it out of the root's set.
        fragmentManager.beginTransaction().remove(child).commitNow();
        assertTrue(children(root).isEmpty());
        // The first detach cleared its parent reference, so this call changes nothing.
        child.onDetach();
        assertTrue(children(root).isEmpty());
    }
}
