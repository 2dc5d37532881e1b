/*
 * Plays one video whose file path arrives in the "path" intent extra, with a play/pause button, a
 * seek bar and a share card. Once the VideoView is prepared, playback starts and a Handler loop
 * begins that copies the current position and duration into the seek bar every 100 ms. Dragging
 * the seek bar stops that loop, seeks on release and restarts it. The share card plays a bounce
 * animation and, when the animation ends, sends the file through a chooser. initViews must run
 * before the video path is set, because it creates the handler, the runnable and the views that
 * the onCreate listeners use.
 */
package com.elvirix.motiononphoto;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MyPreview extends AppCompatActivity {
    /**
     * Initializing View Objects
     */
    Context context = this;
    VideoView videoView;
    ImageView playButton;
    SeekBar seekBar;
    RelativeLayout bannerLayout, mainLayout;
    LinearLayout seekLayout;
    ImageView backButton;

    /** Initializing Layout Objects */
    public void initViews() {
        bannerLayout = (RelativeLayout) findViewById(R.id.laybanner);
        playButton = (ImageView) findViewById(R.id.btnplaypause);
        // The handler is created here, before progressUpdater is built and before onCreate
        // registers the listeners that post to it.
        handler = new Handler();
        seekLayout = (LinearLayout) findViewById(R.id.layseek);
        videoView = (VideoView) findViewById(R.id.full_video_view);
        backButton = (ImageView) findViewById(R.id.btnback);
        seekBar = (SeekBar) findViewById(R.id.seek);
        mainLayout = (RelativeLayout) findViewById(R.id.laymain);

         /** Set Layout Params.*/
        playButton.setLayoutParams(LayoutUtils.getParams(context, 90, 90));
        mainLayout.setLayoutParams(LayoutUtils.getParams(context, 1080, 1080+6));

        RelativeLayout.LayoutParams layoutParams = LayoutUtils
                .getRelativeParams(context, 110, 110);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(layoutParams);
        // The seek strip spans 1080 wide and 154 (70 + 44 + 40) high in LayoutUtils units and is
        // pinned to the bottom of its parent.
        layoutParams = LayoutUtils.getRelativeParams(context, 1080,
                70 + 44 + 40);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekLayout.setLayoutParams(layoutParams);

        /** Setting Onclick Listeners.*/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // This runnable reposts itself: each run updates the bar and schedules itself again 100 ms
        // later. One post therefore keeps it going until removeCallbacks is called, and a second
        // post would run two chains at once.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                /** Update the progress bar */
                seekBar.setProgress(videoView.getCurrentPosition());
                // The max is refreshed from getDuration on every tick, so the progress and max
                // stay in the same millisecond scale as getCurrentPosition.
                seekBar.setMax(videoView.getDuration());
                handler.postDelayed(this, 100);
            }
        };

        final CardView shareLayButton = (CardView) findViewById(R.id.share);
        final Animation myAnim = AnimationUtils.loadAnimation(
                this.getApplicationContext(), R.anim.bounce);
        shareLayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLayButton.startAnimation(myAnim);
                // The same Animation object is reused on each click, and setting the listener
                // replaces the previous one, so one listener stays attached. Sharing waits until
                // the bounce ends.
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        shareVideo();
                    }
                });
            }
        });
    }

    public Handler handler;
    Runnable progressUpdater;

    public void startProgressUpdates() {
        // This posts with a delay rather than running immediately; callers remove any pending run
        // first so the loop is not doubled.
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Back navigation calls this so playback stops while the activity closes.
     */
    public void pauseIfPlaying() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void shareVideo() {

        // On API 23 and above, a content URI is built with FileProvider under the authority
        // package name + ".fileprovider". Older versions share a plain file URI. The read-grant
        // flag lets the receiving app open the content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(videoPath));
        } else {
            shareUri = Uri.fromFile(new File(videoPath));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(intent, "Share Via"));
    }

    @Override
    public void onBackPressed() {
        pauseIfPlaying();
        super.onBackPressed();
    }

    /**
     * This is read from the "path" extra in onCreate and is null if the launching intent omitted
     * it.
     */
    String videoPath;
    private Uri shareUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        AdView adView = (AdView) this.findViewById(R.id.adview1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        initViews();

        /** Getting Video Path From Intent. */
        videoPath = getIntent().getStringExtra("path");
        // This must come after initViews, because videoView is only assigned there.
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                /** Getting Total Video Duration */
                seekBar.setMax(videoView.getDuration());
                videoView.start();
                // The callback fires again when the video view re-prepares, so the pending chain
                // goes first.
                handler.removeCallbacks(progressUpdater);
                startProgressUpdates();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion only resets the icon to play; the progress loop keeps running and
                // keeps reading the final position.
                playButton.setImageResource(R.drawable.pre_play);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping updates while the user drags keeps the runnable from overwriting the
                // thumb position under their finger.
                handler.removeCallbacks(progressUpdater);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
                // Progress is already in milliseconds because the max is the duration; for
                // example, a thumb at 5000 of 20000 seeks to five seconds.
                videoView.seekTo(seekBar.getProgress());
                startProgressUpdates();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon follows the new state: pre_play is shown after pausing, and pre_pause
                // after starting.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.pre_play);
                } else {
                    videoView.start();
                    playButton.setImageResource(R.drawable.pre_pause);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Removing the pending runnable stops the self-reposting loop from touching the VideoView
        // and SeekBar after the activity is destroyed.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
