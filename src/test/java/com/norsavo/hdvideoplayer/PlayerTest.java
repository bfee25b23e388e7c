/*
 * Robolectric tests of the video player activity and of the surface-sizing and screen-unit
 * helpers. setUp adds Beach (1280x940, 65 s) in Movies and Birthday (940x1280, 3723 s) in DCIM,
 * and fetchAllVideos lists them in that order. Each player test starts VideoPlayerActivity through
 * open, which hooks media player creation to keep the newest player in player and fix its reported
 * video size, then fires the surface-created callbacks. The other helpers click, swipe, press keys
 * and read texts and sizes, idling the main looper after each input so the activity's posted work
 * has run before assertions.
 */
package com.norsavo.hdvideoplayer;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.Activities.VideoPlayerActivity;
import com.norsavo.hdvideoplayer.Utils.ScreenUtil;
import com.norsavo.hdvideoplayer.Utils.VideosAndFoldersUtility;
import com.norsavo.hdvideoplayer.VideoPlayer.ResizeSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video player screen, and its sizing rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private VideoPlayerActivity activity;
    /** The player the app created last. */
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.addVideo("Movies", "Beach", "1280x940", 65000, 1000);
        Host.addVideo("DCIM", "Birthday", "940x1280", 3723000, 1000);
    }

    @Test
    public void tappingVideoInListPlaysIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_all_videos).performClick();
        Host.settle();
        RecyclerView list = main.findViewById(R.id.rv_videos);
        // Each case gives the row index, the video width and height the player reports, and the
        // expected orientation: wider than tall plays landscape, taller than wide plays portrait.
        int[][] cases = {{0, 1280, 940, SCREEN_ORIENTATION_LANDSCAPE}, {1, 940, 1280, SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] c : cases) {
            Host.touch(list.getChildAt(c[0]), false);
            // The started intent is the one the list tap produced, so the player receives the
            // list's own extras.
            open(shadowOf(main).getNextStartedActivity(), c[1], c[2]);
            assertEquals(State.STARTED, shadowOf(player).getState());
            assertEquals(c[0] == 0 ? "Beach" : "Birthday", text(R.id.tv_title));
            assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
            assertEquals(c[3], activity.getRequestedOrientation());
        }
    }

    @Test
    public void controlsPlayPauseSeekMoveAndReset() {
        open(0);
        assertPlaying(true);
        click(R.id.btn_pause);
        assertPlaying(false);
        pressRight();
        // The right key moves 5% of 65000 ms, which is 3250 ms, shown as 00:03.
        assertEquals(3250, activity.getCurrentPosition());
        assertEquals("00:03 01:05", text(R.id.tv_current_time) + " " + text(R.id.tv_end_time));
        click(R.id.btn_pause);
        assertPlaying(true);

        // Previous on the first video and next on the last do nothing.
        int[] buttons = {R.id.btn_prev, R.id.btn_next, R.id.btn_next, R.id.btn_prev};
        String[] shown = {"Beach 01:05", "Birthday 1:02:03", "Birthday 1:02:03", "Beach 01:05"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(shown[i], text(R.id.tv_title) + " " + text(R.id.tv_end_time));
            assertPlaying(true);
        }

        // 66 s passes the 65 s end, so playback completes, the bar returns to 0 and the button
        // shows Play.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertPlaying(false);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        assertEquals("00:00", text(R.id.tv_current_time));
    }

    @Test
    public void lockBlocksBackAndControlsUntilUnlocked() {
        open(0);
        click(R.id.btn_lock);
        assertEquals(View.GONE, activity.findViewById(R.id.controls).getVisibility());
        activity.onBackPressed();
        // While locked, these clicks, back and the seek key have no effect: the video is still
        // playing, it is still the first video, the screen stays landscape and the activity is not
        // finishing.
        for (int id : new int[]{R.id.btn_pause, R.id.btn_next, R.id.btn_rotate, R.id.btn_exit}) {
            click(id);
        }
        pressRight();
        assertPlaying(true);
        // Less than one key step, because the key press did not seek while locked.
        assertTrue(activity.getCurrentPosition() < 3250);
        assertEquals("Beach", text(R.id.tv_title));
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        click(R.id.btn_lock);
        click(R.id.btn_pause);
        assertPlaying(false);
        // Once unlocked, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateScreenSizeAndZoom() {
        open(0);
        click(R.id.btn_rotate);
        // Rotate toggles the requested orientation between portrait and landscape.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(R.id.btn_rotate);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The screen is 320x470 pixels and the video 1280x940.
        for (String mode : new String[]{"Stretch 320x470", "Crop 640x470", "100% 1280x940", "Fit Screen 320x235"}) {
            click(R.id.btn_screen_size);
            assertEquals(mode, info());
        }
        click(R.id.btn_zoom_in);
        // Zoom scales the Fit Screen size in 10% steps and truncates: 235 × 1.1 = 258.5 gives 258.
        assertEquals("110% 352x258", info());
        click(R.id.btn_zoom_out);
        click(R.id.btn_zoom_out);
        // Two steps out from 110% give 90%: 320 × 0.9 = 288, and 235 × 0.9 = 211.5 truncates to
        // 211.
        assertEquals("90% 288x211", info());
    }

    @Test
    public void gesturesChangeBrightnessVolumeAndPosition() {
        open(0);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        audio.setStreamVolume(STREAM_MUSIC, 0, 0);
        View surface = activity.findViewById(R.id.videoSurface);
        float w = surface.getWidth();
        float h = surface.getHeight();

        // A swipe up by a quarter of the height on the left half raises brightness from 0 to 127
        // and leaves the volume untouched.
        swipe(surface, w / 4, h * 3 / 4, 0, -h / 4);
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals("Brightness 50%", text(R.id.tv_info));
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));

        swipe(surface, w * 3 / 4, h * 3 / 4, 0, -h / 4);
        // On the right half the same swipe changes the volume instead. 7 of the stream's maximum
        // of 15 is 46.7%, shown truncated as 46%.
        assertEquals(7, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals("Volume 46%", text(R.id.tv_info));

        click(R.id.btn_pause);
        int position = activity.getCurrentPosition();
        // A horizontal swipe of 100 pixels from the paused position seeks 10000 ms forward.
        swipe(surface, w / 4, h / 2, 50, 0);
        assertEquals(position + 10000, activity.getCurrentPosition());
        assertEquals("00:10 / 01:05", text(R.id.tv_info));
    }

    @Test
    public void turningDeviceFitsVideoToNewScreen() {
        open(0);
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // In landscape the screen is 470x320. Fit Screen scales 1280x940 by 320/940, giving a
        // width of 435.7, truncated to 435.
        assertEquals("435x320", size(activity.findViewById(R.id.videoSurface)));
    }

    @Test
    public void videoThatCannotBeOpenedStopsLoadingAndSaysSo() {
        // No media information is registered for this URI, so preparing the player fails.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/99")), 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(activity.getString(R.string.cannot_play_video), ShadowToast.getTextOfLatestToast());
        // The failed player is released.
        assertEquals(State.END, shadowOf(player).getState());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAndBackReleaseAndClose() {
        open(0);
        click(R.id.btn_exit);
        // Exit releases the player and finishes; back does the same in a second activity.
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
        open(1);
        activity.onBackPressed();
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewIntentPlaysThatVideoAlone() {
        long id = new VideosAndFoldersUtility(context).fetchAllVideos().get(1).get_ID();
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
        // A view intent with a single content URI plays only that video, so next and previous
        // neither switch videos nor create a new player.
        open(intent, 940, 1280);
        MediaPlayer first = player;
        click(R.id.btn_next);
        click(R.id.btn_prev);
        assertEquals(first, player);
        assertPlaying(true);
        assertEquals("1:02:03", text(R.id.tv_end_time));
    }

    @Test
    public void surfaceSizeForEachMode() {
        // A tall video, so Fit Screen is bound by the height.
        ResizeSurfaceView view = surface();
        String[] modes = {"Fit Screen", "Stretch", "Crop", "100%"};
        // The surface is 400x800 and the video 100x400. Fit Screen scales by min(400/100, 800/400)
        // = 2, Crop by the larger ratio, 4, Stretch fills the surface, and 100% keeps the video's
        // own size.
        String[] sizes = {"200x800", "400x800", "400x1600", "100x400"};
        for (int i = 0; i < modes.length; i++) {
            view.adjustSize(400, 800, 100, 400, modes[i]);
            assertEquals(sizes[i], size(view));
        }
    }

    @Test
    public void zoomStaysBetween50And300Percent() {
        ResizeSurfaceView view = surface();
        for (String zoom : new String[]{ResizeSurfaceView.ZOOM_OUT, ResizeSurfaceView.ZOOM_IN}) {
            for (int i = 0; i < 30; i++) {
                // Each zoom step applies to the Stretch size of 400x800. Thirty steps out stop at
                // 50%, 200x400, and the thirty steps in, starting from there, stop at 300%,
                // 1200x2400.
                view.zoomVideo(400, 800, 100, 400, "Stretch", zoom);
            }
            assertEquals(zoom.equals("in") ? "300 1200x2400" : "50 200x400", view.getZoomPercentage() + " " + size(view));
        }
    }

    @Test
    public void screenUtilUnits() {
        RuntimeEnvironment.setQualifiers("hdpi");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // "dqJ" has the hash code of "dpi".
        String[] units = {"pixel", "dpi", "Pixel", "dp", "dqJ"};
        // Width and height pairs, one pair per unit: pixel gives the pixel counts and dpi gives
        // 320x470 here. Any other string, including a different case or one with the same hash
        // code, gives -1 for both.
        float[] sizes = {metrics.widthPixels, metrics.heightPixels, 320, 470, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < units.length; i++) {
            assertEquals(sizes[2 * i], ScreenUtil.getDeviceWidth(context, units[i]), 0);
            assertEquals(sizes[2 * i + 1], ScreenUtil.getDeviceHeight(context, units[i]), 0);
        }
    }

    /** Starts the player for a video of that size and creates its surface, as the host does. */
    private void open(Intent intent, int width, int height) {
        // Registered before the activity is built, so the player it creates is captured and
        // reports the given size.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ResizeSurfaceView surface = activity.findViewById(R.id.videoSurface);
        // Each callback registered on the fake surface holder is told the surface exists, so the
        // activity can attach its player.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
        shadowOf(getMainLooper()).idle();
    }

    /** Plays the video at that index of all videos, each 1280x940. */
    private void open(int index) {
        Bundle bundle = new Bundle();
        // Every video goes in the list, so next and previous can move between them.
        bundle.putSerializable("video_list", new ArrayList<>(new VideosAndFoldersUtility(context).fetchAllVideos()));
        bundle.putInt("video_index", index);
        // The player reports 1280x940 whichever index is played.
        open(new Intent(context, VideoPlayerActivity.class).putExtra("video_info", bundle), 1280, 940);
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing, activity.isPlaying());
        assertEquals(playing ? "Pause" : "Play", text(R.id.btn_pause));
        // The button's label and icon must both match the playing state.
        assertEquals(playing ? R.drawable.ic_pause : R.drawable.ic_play,
                shadowOf(activity.findViewById(R.id.btn_pause).getBackground()).getCreatedFromResId());
    }

    /** A finger down at (x, y), two moves by (dx, dy), then up. */
    private static void swipe(View view, float x, float y, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The step count is capped at two, so the finger ends at (x + 2dx, y + 2dy) and the up
            // event adds no movement.
            int n = Math.min(i, 2);
            // All four events share one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x + dx * n, y + dy * n, 0));
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The right arrow key on the seek bar: one step of 5%. */
    private void pressRight() {
        activity.findViewById(R.id.seekbar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(getMainLooper()).idle();
    }

    private ResizeSurfaceView surface() {
        ResizeSurfaceView view = new ResizeSurfaceView(context, null);
        // Layout params are set so that adjustSize and zoomVideo have params to write, which size
        // then reads.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return view;
    }

    private static String size(View view) {
        // Reads the size requested through the layout params, which is what the sizing code sets.
        return view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    /** The info shown and the surface's size. */
    private String info() {
        return text(R.id.tv_info) + " " + size(activity.findViewById(R.id.videoSurface));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
