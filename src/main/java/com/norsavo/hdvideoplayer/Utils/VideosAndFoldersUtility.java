/*
 * Wraps a ContentResolver to read MediaStore's external video table into Video objects and to
 * delete videos and folders. Every read goes through fetchVideos, with an optional selection,
 * sorted by title. Folders are not read from MediaStore: they are grouped in Java from each
 * video's parent directory. Deletion removes the files on disk first and then the matching
 * MediaStore rows.
 */
package com.norsavo.hdvideoplayer.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norsavo.hdvideoplayer.Models.Folder;
import com.norsavo.hdvideoplayer.Models.Video;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and changes the device's video library through MediaStore.
 */
public class VideosAndFoldersUtility {

    /**
     * The column order matters, because fetchVideos reads the cursor by index 0 to 8 in exactly
     * this order.
     */
    private static final String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE};

    private ContentResolver contentResolver;

    public VideosAndFoldersUtility(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    public List<Video> fetchAllVideos() {
        return fetchVideos(null, null);
    }

    /**
     * One folder per directory that holds videos, with their count and total size.
     */
    public List<Folder> fetchAllFolders() {
        // A LinkedHashMap keeps the folders in the order their first video appears, which is title
        // order. Keying by full path keeps two directories with the same name apart. For example,
        // Beach and Mountains in Movies/Holiday give one Folder with 2 videos and 5000000 bytes.
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : fetchAllVideos()) {
            File directory = new File(video.getData()).getParentFile();
            Folder folder = folders.get(directory.getPath());
            if (folder == null) {
                folder = new Folder(directory.getName(), directory.getPath());
                folders.put(directory.getPath(), folder);
            }
            folder.addVideo(video.getSize());
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The videos directly in that folder; those of its subfolders are left out.
     */
    public List<Video> fetchVideosByFolder(String path) {
        // A LIKE on path/% also matches videos in subfolders. The loop keeps only videos whose
        // parent equals path exactly. For example, for /sdcard/Movies it drops
        // /sdcard/Movies/Holiday/Beach.mp4. It also drops rows matched only because a % or _ in
        // path acted as a wildcard.
        List<Video> videos = fetchVideos(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"});
        for (Iterator<Video> iterator = videos.iterator(); iterator.hasNext(); ) {
            if (!new File(iterator.next().getData()).getParent().equals(path)) {
                iterator.remove();
            }
        }
        return videos;
    }

    /**
     * Deletes each video's file and its MediaStore row.
     */
    public void deleteVideos(List<Long> ids) {
        for (Long id : ids) {
            String[] selectionArgs = {String.valueOf(id)};
            // The row is read first to learn the file path. If the id is unknown, no file is
            // touched and the delete below matches zero rows.
            for (Video video : fetchVideos(MediaStore.Video.Media._ID + "=?", selectionArgs)) {
                new File(video.getData()).delete();
            }
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?", selectionArgs);
        }
    }

    /**
     * Deletes each folder with everything in it, and the MediaStore rows of the videos under it.
     */
    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            // Files go first; the LIKE below also removes the rows of videos in nested subfolders.
            deleteRecursively(new File(path));
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " LIKE ?",
                    new String[]{path + "/%"});
        }
    }

    private void deleteRecursively(File file) {
        // Children are deleted before their parent, because File.delete fails on a non-empty
        // directory. listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private List<Video> fetchVideos(String selection, String[] selectionArgs) {
        List<Video> videos = new ArrayList<>();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection,
                selectionArgs, MediaStore.Video.Media.TITLE);
        // If the provider returns no cursor, the result is an empty list.
        if (cursor == null) {
            return videos;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        while (cursor.moveToNext()) {
            // DATE_ADDED holds seconds, so it is multiplied by 1000 for Date and then formatted in
            // the device's time zone. DURATION holds milliseconds; for example, 3723000 becomes
            // 1:02:03.
            videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    dateFormat.format(new Date(cursor.getLong(4) * 1000)), cursor.getString(5), cursor.getString(6),
                    TheUtility.formatDuration(cursor.getLong(7)), cursor.getLong(8)));
        }
        cursor.close();
        return videos;
    }
}
