/*
 * Robolectric tests for the MyCreation screen: it lists the files in the creation folder, opens a
 * tapped one in MyPreview with its path as the "path" extra, sets no adapter when the folder is
 * missing, and finishes on both the back button and the back key. The addVideo helper is static so
 * that MyPreviewTest can reuse it.
 */
package com.elvirix.motiononphoto;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvirix.motiononphoto.brush.CreationFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    /**
     * Makes an empty file in the app's creation folder and returns it. mkdirs comes first because
     * the folder need not exist yet. If the file already exists, createNewFile leaves it as it is.
     */
    public static File addVideo(String name) throws Exception {
        File folder = CreationFiles.getCreationFolder(RuntimeEnvironment.getApplication());
        folder.mkdirs();
        File video = new File(folder, name);
        video.createNewFile();
        return video;
    }

    @Test
    public void listsTheVideosAndOpensTheTappedOneInPreview() throws Exception {
        addVideo("a.mp4");
        addVideo("b.mp4");
        // setup runs create, start and resume, so the list is filled before it is read.
        MyCreation activity = Robolectric.buildActivity(MyCreation.class).setup().get();
        ListView list = activity.findViewById(R.id.list);

        assertEquals(2, list.getAdapter().getCount());
        File second = (File) list.getAdapter().getItem(1);
        // A null convertView makes the adapter build a fresh row for position 1.
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.name);
        assertEquals(second.getName(), name.getText().toString());

        // The started Intent must carry the absolute path of the item at the clicked position,
        // here the second file.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPreview.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void withoutTheFolderTheListIsEmpty() {
        MyCreation activity = Robolectric.buildActivity(MyCreation.class).setup().get();
        // This test creates no folder and expects no adapter at all, not an adapter with zero
        // rows.
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void backButtonAndBackKeyCloseThroughTheInterstitial() {
        MyCreation activity = Robolectric.buildActivity(MyCreation.class).setup().get();
        // The stub InterstitialAd reports closed as soon as it is shown, so the activity is
        // already finishing when performClick returns.
        activity.findViewById(R.id.btnback).performClick();
        assertTrue(activity.isFinishing());

        MyCreation other = Robolectric.buildActivity(MyCreation.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
