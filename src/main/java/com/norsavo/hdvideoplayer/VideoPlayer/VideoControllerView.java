/*
 * Overlay that inflates media_controller, wires its buttons and seek bar to a
 * MediaPlayerControlListener, and puts a GestureDetector on the surface view. Every player action
 * goes through the listener. The view itself keeps only UI state: the lock flag, the screen-size
 * index, the gesture under way, and the brightness and volume snapshots for that gesture. While
 * the listener reports playing, progress is refreshed once a second by a runnable that reposts
 * itself. togglePausePlay starts that runnable and resetMediaController stops it. Builder must be
 * given a surface view before build, since the constructor sets a touch listener on it.
 */
package com.norsavo.hdvideoplayer.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.R;
import com.norsavo.hdvideoplayer.Utils.TheUtility;

/**
 * The player's controls, laid over the video: exit, title, play/pause, seek bar with times,
 * previous/next, lock, rotate, screen size and zoom, and the brightness, volume and seek gestures
 * on the video surface that the Builder switches on. While locked only the lock button works.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * screenSizeIndex starts at 0, so the first press of the screen-size button selects STRETCH,
     * then CROP, then ORIGINAL, then back to FIT_SCREEN.
     */
    private static final String[] SCREEN_SIZES = {ResizeSurfaceView.FIT_SCREEN, ResizeSurfaceView.STRETCH,
            ResizeSurfaceView.CROP, ResizeSurfaceView.ORIGINAL};
    /** Milliseconds a horizontal swipe seeks per pixel. */
    private static final int SEEK_PER_PIXEL = 100;
    /**
     * NONE means no direction has been chosen yet for the current touch; onDown resets to it.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_BRIGHTNESS = 2;
    private static final int GESTURE_VOLUME = 3;

    private final Activity activity;
    private final MediaPlayerControlListener listener;
    /**
     * These are fixed at build, and the Builder leaves them false, so each gesture stays off
     * unless switched on.
     */
    private final boolean canControlBrightness;
    private final boolean canControlVolume;
    private final boolean canSeekVideo;
    private final AudioManager audioManager;
    private final View controls;
    private final TextView title;
    private final TextView info;
    private final TextView currentTime;
    private final TextView endTime;
    private final SeekBar seekBar;
    private final Button pausePlay;
    private final Button lock;
    private boolean locked;
    private int screenSizeIndex;
    /** The gesture under way, chosen by the first move of a swipe. */
    private int gesture;
    /**
     * brightness is a fraction from 0 to 1. volume is kept as a float, so small swipe steps add up
     * between whole volume levels.
     */
    private float brightness;
    private float volume;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs once right away, then reposts itself every 1000 ms only while playing, so a
            // pause ends the chain at the next tick.
            setProgress();
            if (listener.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    private final Runnable hideInfo = new Runnable() {
        @Override
        public void run() {
            info.setVisibility(GONE);
        }
    };

    /**
     * builder.surfaceView must be set, since a touch listener is put on it below.
     */
    private VideoControllerView(final Builder builder, FrameLayout anchorView) {
        super(builder.activity);
        activity = builder.activity;
        listener = builder.listener;
        canControlBrightness = builder.canControlBrightness;
        canControlVolume = builder.canControlVolume;
        canSeekVideo = builder.canSeekVideo;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        LayoutInflater.from(activity).inflate(R.layout.media_controller, this);
        controls = findViewById(R.id.controls);
        title = (TextView) findViewById(R.id.tv_title);
        info = (TextView) findViewById(R.id.tv_info);
        currentTime = (TextView) findViewById(R.id.tv_current_time);
        endTime = (TextView) findViewById(R.id.tv_end_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        pausePlay = (Button) findViewById(R.id.btn_pause);
        lock = (Button) findViewById(R.id.btn_lock);
        // The bar works in per-mille of the duration, so its position does not depend on the
        // video's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        for (int id : new int[]{R.id.btn_exit, R.id.btn_pause, R.id.btn_prev, R.id.btn_next, R.id.btn_lock,
                R.id.btn_rotate, R.id.btn_screen_size, R.id.btn_zoom_in, R.id.btn_zoom_out}) {
            findViewById(id).setOnClickListener(this);
        }
        setVideoTitle(builder.title);

        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureListener());
        builder.surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Added last, after all views are wired, filling the anchor so it lies over the video.
        anchorView.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void toggleControllerView() {
        // While locked, the controls stay hidden and only the lock button toggles. For example:
        // locked with the lock visible, a tap hides the lock, and the next tap shows the lock
        // alone.
        controls.setVisibility(controls.getVisibility() == VISIBLE || locked ? GONE : VISIBLE);
        lock.setVisibility(lock.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void showInfo(String text) {
        info.setText(text);
        info.setVisibility(VISIBLE);
        // Removing the pending hide restarts the 1.5 s timer, so rapid messages stay until 1.5 s
        // after the last one.
        removeCallbacks(hideInfo);
        postDelayed(hideInfo, 1500);
    }

    public void setVideoTitle(String videoTitle) {
        title.setText(videoTitle);
    }

    /**
     * Back to the start of a video: progress stopped, seek bar and time at the beginning, and the
     * play/pause button showing the player's state. The player may not be prepared yet, so its
     * duration is not asked for.
     */
    public void resetMediaController() {
        // Ends the progress chain, so it cannot overwrite the reset values below.
        removeCallbacks(progressUpdater);
        seekBar.setProgress(0);
        currentTime.setText(TheUtility.formatDuration(0));
        updatePausePlay();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Shows the player's new state on the play/pause button and follows the progress while it
     * plays.
     */
    public void togglePausePlay() {
        updatePausePlay();
        removeCallbacks(progressUpdater);
        // The callbacks are removed first, so repeated toggles never leave two update chains
        // running.
        progressUpdater.run();
    }

    private void updatePausePlay() {
        boolean playing = listener.isPlaying();
        pausePlay.setText(playing ? R.string.pause : R.string.play);
        pausePlay.setBackgroundResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    private void setProgress() {
        int duration = listener.getDuration();
        int position = listener.getCurrentPosition();
        // Example: position 30000 of duration 120000 gives 250. Using 1000L keeps the product in
        // long, because 1000 times an int position overflows past about 35.8 minutes. A duration
        // of 0 or less gives 0 instead of dividing by zero.
        seekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        currentTime.setText(TheUtility.formatDuration(position));
        endTime.setText(TheUtility.formatDuration(duration));
    }

    @Override
    public void onClick(View v) {
        // While locked, every button except the lock is ignored.
        if (locked && v != lock) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_exit:
                listener.exit();
                break;
            case R.id.btn_pause:
                // The state is read before acting; togglePausePlay then reads the new state to set
                // the button and the progress.
                if (listener.isPlaying()) {
                    listener.pause();
                } else {
                    listener.start();
                }
                togglePausePlay();
                break;
            case R.id.btn_prev:
                listener.loadPreviousVideo();
                break;
            case R.id.btn_next:
                listener.loadNextVideo();
                break;
            case R.id.btn_lock:
                // Locking hides the controls and unlocking shows them, whatever their visibility
                // was before.
                locked = !locked;
                controls.setVisibility(locked ? GONE : VISIBLE);
                lock.setBackgroundResource(locked ? R.drawable.ic_lock : R.drawable.ic_button);
                break;
            case R.id.btn_rotate:
                listener.toggleRotateScreen();
                break;
            case R.id.btn_screen_size:
                // The index wraps around, so the modes cycle without end.
                screenSizeIndex = (screenSizeIndex + 1) % SCREEN_SIZES.length;
                listener.changeScreenSize(SCREEN_SIZES[screenSizeIndex]);
                showInfo(SCREEN_SIZES[screenSizeIndex]);
                break;
            case R.id.btn_zoom_in:
                listener.zoomVideo(ResizeSurfaceView.ZOOM_IN);
                break;
            case R.id.btn_zoom_out:
                listener.zoomVideo(ResizeSurfaceView.ZOOM_OUT);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser leaves out the calls caused by setProgress, so the timer never seeks. Example:
        // progress 250 of a 120000 ms video seeks to 30000. The long cast keeps the product from
        // overflowing.
        if (fromUser && !locked) {
            int position = (int) ((long) listener.getDuration() * progress / 1000);
            listener.seek(position);
            currentTime.setText(TheUtility.formatDuration(position));
        }
    }

    /**
     * Nothing is needed here, because onProgressChanged already seeks on each move while dragging.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * A tap shows or hides the controls. A swipe across seeks; a swipe up or down changes the
     * brightness on the left half and the volume on the right half.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each touch starts with no gesture and takes fresh snapshots. Brightness is the
            // system setting, 0 to 255 with 128 when unset. Volume is the music stream level.
            // Returning true is needed so the detector goes on to report scrolls and taps.
            gesture = GESTURE_NONE;
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleControllerView();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Swipes are consumed without effect while locked.
            if (locked) {
                return true;
            }
            if (gesture == GESTURE_NONE) {
                // The kind of gesture is fixed on the first scroll event of a touch. It is a seek
                // if the horizontal move is larger; otherwise it is brightness or volume,
                // depending on which half the touch started in.
                gesture = Math.abs(distanceX) > Math.abs(distanceY) ? GESTURE_SEEK
                        : e1.getRawX() < getWidth() / 2 ? GESTURE_BRIGHTNESS : GESTURE_VOLUME;
            }
            if (gesture == GESTURE_SEEK && canSeekVideo) {
                // distanceX is the previous x minus the current x, so a swipe to the right is
                // negative and seeks forward. 10 pixels move 1000 ms, and the result is clamped to
                // the range from 0 to the duration.
                int position = Math.max(0, Math.min(listener.getDuration(),
                        listener.getCurrentPosition() - (int) (distanceX * SEEK_PER_PIXEL)));
                listener.seek(position);
                showInfo(TheUtility.formatDuration(position) + " / " + TheUtility.formatDuration(listener.getDuration()));
            } else if (gesture == GESTURE_BRIGHTNESS && canControlBrightness) {
                // distanceY is positive when moving up, so an upward swipe brightens. A swipe over
                // the full view height spans the whole range, and the floor is 0.01. Example: from
                // 0.5, a 100 px swipe up on a 1000 px view gives 0.6.
                brightness = Math.max(0.01f, Math.min(1f, brightness + distanceY / getHeight()));
                // Both the system setting (as 0 to 255) and this window's brightness are set, so
                // the change shows at once.
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (brightness * 255));
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.screenBrightness = brightness;
                activity.getWindow().setAttributes(attributes);
                showInfo(activity.getString(R.string.brightness, (int) (brightness * 100)));
            } else if (gesture == GESTURE_VOLUME && canControlVolume) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The full view height maps to the whole volume range. Example: with a maximum of
                // 15 and a height of 1000, a 200 px swipe up adds 3.
                volume = Math.max(0, Math.min(maxVolume, volume + distanceY / getHeight() * maxVolume));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                // The cast applies to volume alone, before the multiplication. Example: 7.6 with a
                // maximum of 15 gives 7 * 100 / 15 = 46.
                showInfo(activity.getString(R.string.volume, (int) volume * 100 / maxVolume));
            }
            return true;
        }
    }

    /**
     * Defaults: an empty title, no surface view, and every gesture off.
     */
    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title = "";
        private ResizeSurfaceView surfaceView;
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(ResizeSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /** Builds the controller and lays it over the anchor view. */
        public VideoControllerView build(FrameLayout anchorView) {
            return new VideoControllerView(this, anchorView);
        }
    }

    /**
     * What the controller asks of the player.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        /**
         * In milliseconds, like getCurrentPosition and seek, since the controller passes these
         * values to formatDuration.
         */
        int getDuration();

        int getCurrentPosition();

        void seek(int position);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        void exit();

        boolean isLandscape();

        void toggleRotateScreen();

        /**
         * Receives one of the SCREEN_SIZES values, in the cycling order.
         */
        void changeScreenSize(String sizeMode);

        /**
         * Receives ResizeSurfaceView.ZOOM_IN or ResizeSurfaceView.ZOOM_OUT.
         */
        void zoomVideo(String zoomType);

        void loadNextVideo();

        void loadPreviousVideo();
    }
}
