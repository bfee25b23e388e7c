/*
 * Static helpers that play the device's part for the Robolectric tests: start registers the media
 * provider and grants permissions, addVideo and addThumbnail write real files plus the provider
 * rows that describe them, and settle and touch drive time and input. start must run before
 * addVideo, which inserts through that provider. addThumbnail needs its video added first, since
 * it finds the video's id through the app's own content URI lookup.
 */
package com.norsavo.hdvideoplayer;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.norsavo.hdvideoplayer.Utils.ExtractThumbUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mediastore.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device plays it: the media provider, the media scanner's rows, the
 * decoder's media information and the grants a user gives.
 */
public class Host {

    public static void start() {
        // Registers the provider under MediaStore's authority, so inserts and queries on
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /** Writes a video file of that many bytes into the folder and scans it in. */
    public static File addVideo(String folder, String title, String resolution, int durationMs, int size) throws IOException {
        File directory = new File(Environment.getExternalStorageDirectory(), folder);
        directory.mkdirs();
        File file = new File(directory, title + ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        // The file holds size zero bytes, so its length, stored as SIZE below, equals the size
        // argument; 3000 gives a 3000-byte file.
        out.write(new byte[size]);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATE_ADDED, 1700000000L);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.RESOLUTION, resolution);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Registers a duration for the inserted row's content URI with the media player shadow,
        // with no preparation delay, so a player given that URI can prepare and report durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** Gives the video a thumbnail, as MediaStore makes one. */
    public static void addThumbnail(File video) throws IOException {
        File thumbnail = new File(video.getParentFile(), video.getName() + ".png");
        FileOutputStream out = new FileOutputStream(thumbnail);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Thumbnails.DATA, thumbnail.getPath());
        // The video id comes from the app's lookup of the file's content URI, so the video must
        // already have been inserted by addVideo.
        values.put(MediaStore.Video.Thumbnails.VIDEO_ID, ContentUris.parseId(
                ExtractThumbUtility.getVideoContentUri(RuntimeEnvironment.getApplication(), video)));
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
    }

    /** Lets background work (the library load, thumbnails) finish and the screen lay out. */
    public static void settle() throws InterruptedException {
        // Each of the 20 rounds sleeps in real time so worker threads can run, then advances the
        // main looper 50 ms to run what they posted: about one second of each in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger's tap, or long press, on a row of a list. */
    public static void touch(View row, boolean longPress) throws InterruptedException {
        RecyclerView list = (RecyclerView) row.getParent();
        // Five pixels inside the row's top-left corner, so the hit lands in that row.
        float x = row.getLeft() + 5;
        float y = row.getTop() + 5;
        long downTime = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Holding down for a second of looper time lets the long-press timeout fire before the
            // up event arrives.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The same down time as the DOWN event, so both events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Settles so the tap's work, such as a fragment change or a background load, finishes
        // before the caller checks anything.
        settle();
    }
}
