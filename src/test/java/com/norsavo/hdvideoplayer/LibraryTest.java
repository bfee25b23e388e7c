/*
 * Robolectric tests of the video library: listing videos and folders, row contents, selection
 * through the action mode, the delete and details dialogs, and the byte-count and thumbnail
 * helpers. setUp puts Beach (3000 bytes) and Mountains (2000 bytes) in Movies/Holiday and Birthday
 * (5000 bytes) in DCIM/Camera, gives only Beach a thumbnail, then starts MainActivity and settles.
 * The small helpers open a screen from home, read rows and texts, and drive the fragment's action
 * mode. The sizes and durations above are the numbers the assertions are worked from.
 */
package com.norsavo.hdvideoplayer;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.Activities.VideoPlayerActivity;
import com.norsavo.hdvideoplayer.Models.Folder;
import com.norsavo.hdvideoplayer.Models.Video;
import com.norsavo.hdvideoplayer.Utils.ExtractThumbUtility;
import com.norsavo.hdvideoplayer.Utils.TheUtility;
import com.norsavo.hdvideoplayer.Utils.VideosAndFoldersUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private File beach;
    private File mountains;
    private File birthday;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        beach = Host.addVideo("Movies/Holiday", "Beach", "1920x1080", 65000, 3000);
        mountains = Host.addVideo("Movies/Holiday", "Mountains", "1280x720", 184000, 2000);
        birthday = Host.addVideo("DCIM/Camera", "Birthday", "720x1280", 3723000, 5000);
        Host.addThumbnail(beach);
        // The host rows exist before the activity is built, so its first load already sees all
        // three videos.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
    }

    private Fragment open(int homeButton) throws InterruptedException {
        activity.findViewById(homeButton).performClick();
        Host.settle();
        // Every home screen is shown in the same container, so the fragment found there is the one
        // the button opened.
        return activity.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
    }

    private View row(int list, int position) {
        // A child index among the laid-out rows, not an adapter position.
        return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int thumbnail(View row) {
        // The drawable resource id the image was created from, which tells the default image apart
        // from a loaded thumbnail.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_video_thumb)).getDrawable()).getCreatedFromResId();
    }

    private static ActionMode actionMode(Fragment fragment) {
        // Read by reflection; it is null when no action mode is open, which the toggling test
        // relies on.
        return ReflectionHelpers.getField(fragment, "actionMode");
    }

    /** Picks the action mode's item and answers its dialog with the given button. */
    private View pick(Fragment fragment, int item, int button) {
        ActionMode mode = actionMode(fragment);
        ((ActionMode.Callback) fragment).onActionItemClicked(mode, mode.getMenu().findItem(item));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(android.R.id.content);
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        // The content view is kept, so callers can read the dialog's texts after it has closed.
        return content;
    }

    @Test
    public void startLoadsEveryVideoAndOneFolderPerDirectorySortedByName() {
        assertEquals(3, MainActivity.videos.size());
        List<Folder> folders = MainActivity.folders;
        assertEquals(2, folders.size());
        // Folders come sorted by name, so Camera comes before Holiday.
        assertEquals("Camera", folders.get(0).getName());
        assertEquals(birthday.getParent(), folders.get(0).getPath());
        assertEquals("Holiday", folders.get(1).getName());
        assertEquals(2, folders.get(1).getTotalVideos());
        // Holiday's size is 3000 + 2000 = 5000 bytes, summed from the SIZE column.
        assertEquals(5000, folders.get(1).getTotalSize());
    }

    @Test
    public void allVideosRowsShowTitleDurationResolutionAndThumbnail() throws Exception {
        open(R.id.btn_all_videos);
        View first = row(R.id.rv_videos, 0);
        assertEquals("Beach", text(first, R.id.tv_title));
        // 65000 ms shows as 01:05. Birthday's 3723000 ms (1 hour, 2 minutes, 3 seconds) shows as
        // 1:02:03, so the hour field appears only for the longer video.
        assertEquals("01:05", text(first, R.id.tv_duration));
        assertEquals("1920x1080", text(first, R.id.tv_resolution));
        // Rows run Beach, Birthday, Mountains, which is title order for these three, so row 1 is
        // Birthday.
        assertEquals("1:02:03", text(row(R.id.rv_videos, 1), R.id.tv_duration));
        // Beach has MediaStore's thumbnail; Birthday shows the default image.
        assertNotEquals(R.drawable.default_video, thumbnail(first));
        assertEquals(R.drawable.default_video, thumbnail(row(R.id.rv_videos, 1)));
    }

    @Test
    public void folderRowsShowNameAndCountAndATapOpensThatFolderOnly() throws Exception {
        open(R.id.btn_folders);
        // Row 1 is Holiday because folders are ordered by name.
        assertEquals("Holiday", text(row(R.id.rv_folders, 1), R.id.tv_folder_name));
        assertEquals("Total videos: 2", text(row(R.id.rv_folders, 1), R.id.tv_total_videos));
        Host.touch(row(R.id.rv_folders, 1), false);
        // Tapping a folder puts its name in the action bar and lists only its two videos.
        assertEquals("Holiday", activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_videos);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Mountains", text(list.getChildAt(1), R.id.tv_title));
    }

    @Test
    public void videosLongPressSelectsAndTapsToggleUntilNoneIsLeft() throws Exception {
        Fragment fragment = open(R.id.btn_all_videos);
        // A long press opens the action mode with that row selected; after that, plain taps add or
        // remove rows.
        Host.touch(row(R.id.rv_videos, 1), true);
        assertEquals("1 selected", actionMode(fragment).getTitle());
        Host.touch(row(R.id.rv_videos, 2), false);
        assertEquals("2 selected", actionMode(fragment).getTitle());
        Host.touch(row(R.id.rv_videos, 1), false);
        Host.touch(row(R.id.rv_videos, 2), false);
        // Deselecting the last selected row closes the action mode.
        assertNull(actionMode(fragment));

        Host.touch(row(R.id.rv_videos, 2), true);
        ActionMode mode = actionMode(fragment);
        ((ActionMode.Callback) fragment).onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_play));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries the selected row's position, 2 here, as video_index inside
        // the video_info bundle.
        assertEquals(2, intent.getBundleExtra("video_info").getInt("video_index"));
    }

    @Test
    public void videosDeleteAsksFirstThenRemovesFilesAndRows() throws Exception {
        Fragment fragment = open(R.id.btn_all_videos);
        Host.touch(row(R.id.rv_videos, 0), true);
        // Cancel leaves the files and the selection as they were, so the next tap adds Mountains
        // to Beach.
        pick(fragment, R.id.menu_delete, R.id.btn_cancel);
        assertTrue(beach.exists());
        assertEquals(3, MainActivity.videos.size());

        Host.touch(row(R.id.rv_videos, 2), false);
        View dialog = pick(fragment, R.id.menu_delete, R.id.btn_ok);
        assertEquals("Delete video", text(dialog, R.id.title_text));
        // Settling lets the deletion finish before the files and lists are checked.
        Host.settle();
        assertFalse(beach.exists());
        assertFalse(mountains.exists());
        assertEquals(1, MainActivity.videos.size());
        // With Beach and Mountains gone, Holiday has no videos left and only Camera remains.
        assertEquals(1, MainActivity.folders.size());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_videos)).getAdapter().getItemCount());
    }

    @Test
    public void videosDetailsShowOneVideoOrTheCountAndSizeOfSeveral() throws Exception {
        Fragment fragment = open(R.id.btn_all_videos);
        Host.touch(row(R.id.rv_videos, 0), true);
        View details = pick(fragment, R.id.menu_details, R.id.btn_ok);
        Video beachVideo = MainActivity.videos.get(0);
        assertEquals("Beach", text(details, R.id.video_title));
        assertEquals("Beach.mp4", text(details, R.id.video_name));
        assertEquals(beach.getPath(), text(details, R.id.video_path));
        // The expected date comes from the loaded Video, so the test does not depend on how
        // DATE_ADDED is formatted.
        assertEquals(beachVideo.getDateAdded(), text(details, R.id.video_date_added));
        assertEquals("video/mp4", text(details, R.id.video_mime));
        assertEquals("1920x1080", text(details, R.id.video_resolution));
        assertEquals("01:05", text(details, R.id.video_duration));
        // 3000 bytes is 2.93 KiB, shown with one decimal.
        assertEquals("2.9 KiB", text(details, R.id.video_size));

        Host.touch(row(R.id.rv_videos, 1), false);
        details = pick(fragment, R.id.menu_details, R.id.btn_ok);
        // With Beach and Birthday selected, the dialog shows the count and their total: 8000
        // bytes, 7.8 KiB.
        assertEquals("2", text(details, R.id.total_selected));
        assertEquals("7.8 KiB", text(details, R.id.video_size));
    }

    @Test
    public void foldersDeleteAsksFirstThenRemovesFoldersAndRows() throws Exception {
        Fragment fragment = open(R.id.btn_folders);
        Host.touch(row(R.id.rv_folders, 1), true);
        pick(fragment, R.id.menu_delete, R.id.btn_cancel);
        // Cancel leaves the Holiday folder on disk and keeps it selected for the second pick.
        assertTrue(beach.getParentFile().exists());

        View dialog = pick(fragment, R.id.menu_delete, R.id.btn_ok);
        assertEquals("Delete folder", text(dialog, R.id.title_text));
        Host.settle();
        assertFalse(beach.getParentFile().exists());
        assertEquals(1, MainActivity.videos.size());
        // Only the video outside the deleted folder remains.
        assertEquals(birthday.getPath(), MainActivity.videos.get(0).getData());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_folders)).getAdapter().getItemCount());
    }

    @Test
    public void foldersDetailsShowOneFolderOrTheCountAndSizeOfSeveral() throws Exception {
        Fragment fragment = open(R.id.btn_folders);
        Host.touch(row(R.id.rv_folders, 1), true);
        View details = pick(fragment, R.id.menu_details, R.id.btn_ok);
        assertEquals("Holiday", text(details, R.id.folder_name));
        assertEquals(beach.getParent(), text(details, R.id.folder_path));
        assertEquals("2", text(details, R.id.total_videos));
        // 5000 bytes is 4.88 KiB, shown as 4.9.
        assertEquals("4.9 KiB", text(details, R.id.size));

        Host.touch(row(R.id.rv_folders, 0), false);
        details = pick(fragment, R.id.menu_details, R.id.btn_ok);
        assertEquals("2", text(details, R.id.total_selected));
        // Both folders together hold 10000 bytes, 9.77 KiB, shown as 9.8 in the several-item
        // layout's video_size view.
        assertEquals("9.8 KiB", text(details, R.id.video_size));
    }

    @Test
    public void byteCountsInBothUnitSystemsAndBelowOneUnit() {
        // Below one unit the count stays in bytes: 999 is under 1000 in SI units, and 1023 is
        // under 1024 in binary units.
        assertEquals("999 B", TheUtility.humanReadableByteCount(999, true));
        assertEquals("1023 B", TheUtility.humanReadableByteCount(1023, false));
        assertEquals("1.0 kB", TheUtility.humanReadableByteCount(1000, true));
        // 1572864 is 1.5 × 1024 × 1024, so binary units give 1.5 MiB.
        assertEquals("1.5 MiB", TheUtility.humanReadableByteCount(1572864, false));
    }

    @Test
    public void aFileMediaStoreDoesNotKnowHasNoUriAndNoThumbnail() {
        File unknown = new File(beach.getParentFile(), "unknown.mp4");
        // A path with no provider row has no content URI, and a null URI yields no thumbnail path.
        assertNull(ExtractThumbUtility.getVideoContentUri(activity, unknown));
        assertNull(ExtractThumbUtility.getThumbnailPathForLocalFile(activity, null));
        // Mountains has a provider row but no thumbnail row, so it also gets null.
        assertNull(ExtractThumbUtility.getThumbnailPathForLocalFile(activity,
                ExtractThumbUtility.getVideoContentUri(activity, mountains)));
    }

    @Test
    public void aFolderWithNoVideosLeftIsNoLongerListed() {
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(RuntimeEnvironment.getApplication());
        // Index 1 is Birthday, the only video in Camera; the checks below depend on that order.
        utility.deleteVideos(Collections.singletonList(MainActivity.videos.get(1).get_ID()));
        assertEquals(1, utility.fetchAllFolders().size());
        assertEquals("Holiday", utility.fetchAllFolders().get(0).getName());
        // After the deletion, the Camera folder is neither listed nor holds any videos.
        assertTrue(utility.fetchVideosByFolder(birthday.getParent()).isEmpty());
    }
}
