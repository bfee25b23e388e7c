/*
 * Plays a video full screen with MediaPlayer drawing onto a resizable SurfaceView, under a
 * VideoControllerView that calls back here through MediaPlayerControlListener. The video comes
 * from a "video_info" bundle with a list and start index, which enables next and previous, or else
 * from the intent's data URI. surfaceCreated builds and synchronously prepares the player, and
 * onPrepared sets orientation from the video's shape and starts playback. A destroyed surface
 * pauses the player for later reattachment, unless back has cleared controllerView, in which case
 * it is released.
 */
package com.norsavo.hdvideoplayer.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norsavo.hdvideoplayer.Models.Video;
import com.norsavo.hdvideoplayer.R;
import com.norsavo.hdvideoplayer.Utils.ExtractThumbUtility;
import com.norsavo.hdvideoplayer.Utils.ScreenUtil;
import com.norsavo.hdvideoplayer.VideoPlayer.ResizeSurfaceView;
import com.norsavo.hdvideoplayer.VideoPlayer.VideoControllerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full screen play video
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        VideoControllerView.MediaPlayerControlListener {

    /**
     * Null before the first surface, after a release and after a failed load; the control methods
     * below check for that.
     */
    MediaPlayer mediaPlayer;
    /**
     * Built on the first setupMediaPlayer and reused, only reset, for every later video.
     */
    VideoControllerView controllerView;
    ResizeSurfaceView surfaceView;
    private String mVideoPath;
    private String mVideoTitle;
    private Uri mVideoUri;
    /**
     * Set by onCompletion and cleared by start and onPrepared.
     */
    private boolean mIsComplete;
    /** Whether the video was playing when the surface went away, so only then is it resumed. */
    private boolean mWasPlaying;
    /**
     * Stay 0 until onPrepared, so the size guards in onConfigurationChanged and onVideoSizeChanged
     * skip resizing before then.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private View mContentView;
    private View mLoadingView;
    /**
     * Current fit mode, set by changeScreenSize and reused when zooming or after rotation.
     */
    private String mScreenSize = ResizeSurfaceView.FIT_SCREEN;
    private List<Video> videos = new ArrayList<>();
    /**
     * Index into videos; loadNextVideo and loadPreviousVideo keep it within 0 to size minus one.
     */
    private int videoIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        Bundle bundle = getIntent().getBundleExtra("video_info");
        if(bundle != null) {
            this.videos = (List<Video>) bundle.getSerializable("video_list");
            this.videoIndex = bundle.getInt("video_index");
            this.mVideoPath = videos.get(videoIndex).getData();
            this.mVideoTitle = videos.get(videoIndex).getTitle();
            // finish only schedules closing; onCreate still sets up the views below, with
            // mVideoUri left unset.
            if (mVideoPath == null || mVideoPath.isEmpty()) {
                finish();
            } else
                mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
        }
        else {
            mVideoUri = getIntent().getData();
        }

        surfaceView = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);
        // Registering the callback is what later triggers surfaceCreated and so the first
        // setupMediaPlayer.
        surfaceView.getHolder().addCallback(this);

        // Set the root view to respond to clicks
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the video controller when clicked
                controllerView.toggleControllerView();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view handles are left unconsumed.
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Starting again clears the finished state so isComplete reports false.
            mIsComplete = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seek(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    public void loadNextVideo(){
        // No wrap-around: with 3 videos at index 2, 2 + 1 < 3 is false and nothing happens.
        if(videoIndex + 1 < videos.size()){
            videoIndex ++;
            loadVideo();
        }
    }

    public void loadPreviousVideo(){
        if(videoIndex - 1 >= 0){
            videoIndex --;
            loadVideo();
        }
    }

    @Override
    public void exit() {
        resetPlayer();
        finish();
    }

    @Override
    public boolean isLandscape() {
        // Reads only the orientation this activity requested in onPrepared or toggleRotateScreen,
        // not how the device is held.
        return (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void toggleRotateScreen() {
        setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void changeScreenSize(String sizeMode) {
        mScreenSize = sizeMode;
        // Refits the surface to the device's pixel size and the video size recorded in onPrepared,
        // using the new mode.
        surfaceView.adjustSize(ScreenUtil.getDeviceWidth(VideoPlayerActivity.this, ScreenUtil.PIXEL)
                , ScreenUtil.getDeviceHeight(VideoPlayerActivity.this, ScreenUtil.PIXEL)
                , mVideoWidth, mVideoHeight, mScreenSize);
    }

    @Override
    public void zoomVideo(String zoomType) {
        if (mediaPlayer != null) {
            surfaceView.zoomVideo(ScreenUtil.getDeviceWidth(VideoPlayerActivity.this, ScreenUtil.PIXEL)
                    , ScreenUtil.getDeviceHeight(VideoPlayerActivity.this, ScreenUtil.PIXEL)
                    , mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), mScreenSize, zoomType);
            // Reports the zoom level to the user as text, for example "150%".
            controllerView.showInfo(surfaceView.getZoomPercentage() + "%");
        }
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported.
        return 0;
    }

    /**
     * Changes video within the list; setupMediaPlayer releases the previous player first.
     */
    private void loadVideo() {
        this.mVideoPath = videos.get(videoIndex).getData();
        this.mVideoTitle = videos.get(videoIndex).getTitle();
        mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
        controllerView.setVideoTitle(mVideoTitle);
        setupMediaPlayer();
    }

    private void resetPlayer() {
        if (mediaPlayer != null) {
            // Reset then release frees the native player; nulling it lets the guards and
            // surfaceCreated see that no player exists.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setupMediaPlayer() {
        resetPlayer();
        mediaPlayer = new MediaPlayer();

        // Set the on video size changed listener
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // The first setup wraps the surface container in a new controller; later ones only reset
        // it, and loadVideo sets its title.
        if (controllerView == null) {
            controllerView = new VideoControllerView.Builder(this, this)
                    .withVideoTitle(mVideoTitle)
                    .withVideoSurfaceView(surfaceView)
                    .canControlBrightness(true)
                    .canControlVolume(true)
                    .canSeekVideo(true)
                    .build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        } else {
            controllerView.resetMediaController();
        }

        // Stays visible until onPrepared or showLoadError hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        try {
            // Both catch levels end in showLoadError, so a failed open or prepare leaves no player
            // behind.
            mediaPlayer.setDataSource(this, mVideoUri);
            // prepare() is synchronous, so the listeners are set before it for onPrepared to fire.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            try {
                mediaPlayer.prepare();
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                showLoadError();
                return;
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException
                | IOException | NullPointerException e) {
            e.printStackTrace();
            showLoadError();
            return;
        }

        // Set the surfaceHolder as the display for the mediaplayer
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    /**
     * A video that cannot be opened or prepared: its player is released and the user told,
     * rather than loading forever.
     */
    private void showLoadError() {
        resetPlayer();
        mLoadingView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.cannot_play_video, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        if (controllerView != null) {
            // While the controller is locked, back is ignored entirely.
            if (controllerView.isLocked())
                return;

            // Clearing controllerView tells surfaceDestroyed to release the player rather than
            // pause it. A video that could not be opened has no player left.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            controllerView = null;
            super.onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stays true until start or a fresh onPrepared clears it.
        mIsComplete = true;
        controllerView.resetMediaController();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sizes are 0 before preparation; after a rotation the screen's width and height swap, so
        // the surface is refitted with the current mode.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            surfaceView.adjustSize(ScreenUtil.getDeviceWidth(VideoPlayerActivity.this, ScreenUtil.PIXEL)
                    , ScreenUtil.getDeviceHeight(VideoPlayerActivity.this, ScreenUtil.PIXEL)
                    , mVideoWidth, mVideoHeight, mScreenSize);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mLoadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        mIsComplete = false;
        mVideoHeight = mediaPlayer.getVideoHeight();
        mVideoWidth = mediaPlayer.getVideoWidth();

        /*
         * Set the activity requested orientation to be the same as the video's
         * orientation
         */
        if (mVideoWidth > mVideoHeight) {
            // For example 1920 by 1080 is wider than tall and asks for landscape; square or taller
            // videos ask for portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Playback begins as soon as preparation ends, and the controller's play/pause control is
        // toggled to match.
        this.mediaPlayer.start();
        controllerView.togglePausePlay();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Skipped until onPrepared has recorded the size; this refit uses the container's size and
        // always FIT_SCREEN, not mScreenSize.
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            surfaceView.adjustSize(mContentView.getWidth(), mContentView.getHeight()
                    , this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight(), ResizeSurfaceView.FIT_SCREEN);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // First creation builds the player; on return from the background the surface is new, so
        // the existing player is reattached, and resumed if it was playing when the surface went.
        if (mediaPlayer == null) {
            setupMediaPlayer();
        } else {
            // A new surface after returning from the background must be given to the existing
            // player again.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            if (mWasPlaying) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (controllerView == null) {
            // After back has cleared controllerView the player is released instead of paused.
            resetPlayer();
        } else {
            if (mediaPlayer != null) {
                // Recorded before pausing, so surfaceCreated resumes only a video that was
                // actually playing.
                mWasPlaying = mediaPlayer.isPlaying();
                mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The system may destroy the activity without back, so the player is released here too.
        resetPlayer();
        super.onDestroy();
    }
}
