/*
 * Full-screen player for one video given by the launching intent's path, index and play extras.
 * onCreate makes this activity the VideoView's prepared, error and completion listener, sets the
 * URI and tries to start at index. onPrepared then turns on looping and seeks to the same position
 * again. When play is false it pauses and shows a play button whose touch starts playback. A
 * VideoOrientationListener runs from onCreate until finishPlayback or onDestroy disables it.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.fenrefen.metzingen.metzingenoutlets.R;

public class VideoActivity extends Activity  implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnTouchListener{

    static String logTag = "VideoView";
    private String path = "";  //default
    /**
     * Milliseconds, as seekTo expects, read from the index extra.
     */
    private int startPosition = 0;
    private VideoView videoView;
    private boolean autoPlay = false;
    private ImageView playButton;
    private ProgressBar progressBar;
    private OrientationEventListener orientationListener;

    /**
     * Called from onCreate before the player is prepared, which is why onPrepared seeks to
     * startPosition again.
     */
    private boolean seekAndPlay(int position){
        videoView.seekTo(position);
        videoView.start();
        return true;
    }

    final void finishPlayback() {
        orientationListener.disable();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(logTag, "repeat");
        if(mp.isLooping()) {
            Log.i(logTag, "AUTO Repeat");
            videoView.start();
        }else{
            mp.start();
            Log.i(logTag, "Restart Video Repeat");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video);

        playButton = (ImageView) findViewById(R.id.playVideo);
        playButton.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBarVideo);
        progressBar.setVisibility(View.INVISIBLE);

        videoView = (VideoView) findViewById(R.id.offerVideo);
        MediaController controls = new MediaController(this);

        controls.setAnchorView(videoView);
        videoView.setMediaController(controls);
        videoView.setVisibility(View.VISIBLE);
        videoView.setZOrderOnTop(true);

        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.canPause();

        Intent intent = this.getIntent();
        // getExtras() must not be null, so the activity has to be started with extras. A missing
        // play extra reads as false and a missing index as 0.
        path = intent.getExtras().getString("path");
        startPosition = intent.getExtras().getInt("index");
        autoPlay = intent.getExtras().getBoolean("play");

        videoView.setVideoURI(Uri.parse(path));

        orientationListener = new VideoOrientationListener(this, VideoActivity.this, SensorManager.SENSOR_DELAY_UI);
        orientationListener.enable();

        seekAndPlay(startPosition);
    }

    /**
     * Returning false leaves the error unhandled here, so VideoView's own error handling takes
     * over.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // also when the screen is left with the back key, not through finishPlayback
        orientationListener.disable();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(this.getClass().getName(), "video prepared");

        // Looping keeps the video repeating after it ends.
        mp.setLooping(true);

        Log.i(logTag, "Video seek to:" + startPosition);
        videoView.seekTo(startPosition);
        // Without autoPlay, the start requested in onCreate is undone and the play button takes
        // over.
        if(!autoPlay) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnTouchListener(this);
        }
        progressBar.setVisibility(View.INVISIBLE);

        mp.getVideoHeight();
        mp.getVideoWidth();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // start playback on touch if it is not running
        if (videoView.isPlaying() == false){
            videoView.start();
        }

        // Returning false leaves the touch event unconsumed.
        return false;
    }
}
