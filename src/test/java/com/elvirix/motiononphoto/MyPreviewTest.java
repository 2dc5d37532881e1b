/*
 * Robolectric tests for MyPreview: playback controls and the seek bar, the share card's chooser
 * Intent, and clean-up on back. start() saves the video path and the ActivityController in fields
 * so that later asserts can compare the path and drive the lifecycle.
 */
package com.elvirix.motiononphoto;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPreviewTest {

    private String path;
    private ActivityController<MyPreview> controller;

    /**
     * Creates clip.mp4 in the creation folder and launches MyPreview with its path as the "path"
     * extra. The controller is kept so that a test can later call pause, stop and destroy.
     */
    private MyPreview start() throws Exception {
        path = MyCreationTest.addVideo("clip.mp4").getAbsolutePath();
        controller = Robolectric.buildActivity(MyPreview.class, new Intent().putExtra("path", path));
        return controller.setup().get();
    }

    /**
     * Returns the resource id that the view's drawable was loaded from, so asserts can compare it
     * with R.drawable ids.
     */
    private static int shownImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesSeeksAndShowsPlayAtTheEnd() throws Exception {
        MyPreview activity = start();
        VideoView video = activity.findViewById(R.id.full_video_view);
        ShadowVideoView shadowVideo = shadowOf(video);
        ImageView play = activity.findViewById(R.id.btnplaypause);
        SeekBar seek = activity.findViewById(R.id.seek);
        assertEquals(path, shadowVideo.getVideoPath());

        // ShadowVideoView never prepares on its own, so the test sets a 5000 ms duration and calls
        // the prepared listener itself. It then expects playback to start and the seek bar max to
        // equal that duration.
        shadowVideo.setDuration(5000);
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(5000, seek.getMax());

        // Each click toggles playback: the first pauses and shows pre_play, the second resumes and
        // shows pre_pause.
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.pre_play, shownImage(play));
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pre_pause, shownImage(play));

        // After setting progress to 1200, the test drives a whole drag, start then stop, and
        // expects the video position to be 1200.
        seek.setProgress(1200);
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(1200, video.getCurrentPosition());

        // Completion must reset the button to pre_play.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.pre_play, shownImage(play));
    }

    @Test
    public void theShareCardSendsTheVideosContentUri() throws Exception {
        MyPreview activity = start();
        activity.findViewById(R.id.share).performClick();
        // Advances the main looper's clock by one second so that work the click posted, with a
        // delay up to that long, runs before the started activity is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI's authority is the fileprovider one, with the creations path segment
        // followed by the file name.
        assertEquals("content://com.elvirix.motiononphoto.fileprovider/creations/clip.mp4", uri.toString());
        // Without the read-grant flag, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void backPausesClosesAndStopsTheProgressUpdates() throws Exception {
        MyPreview activity = start();
        VideoView video = activity.findViewById(R.id.full_video_view);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        activity.onBackPressed();
        assertFalse(video.isPlaying());
        assertTrue(activity.isFinishing());

        // After destroy, no progressUpdater callbacks may remain queued on the handler. The test
        // reads handler and progressUpdater directly, so those members must stay visible to the
        // package.
        controller.pause().stop().destroy();
        assertFalse(activity.handler.hasCallbacks(activity.progressUpdater));
    }
}
