package com.norsavo.hdvideoplayer.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility {

    /**
     * The MediaStore content URI of the video stored in that file, or null when MediaStore does
     * not know the file.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String id = queryFirst(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        return id == null ? null : Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The path of MediaStore's thumbnail of the video at that content URI, or null when it has
     * none.
     */
    public static String getThumbnailPathForLocalFile(Context context, Uri videoUri) {
        if (videoUri == null) {
            return null;
        }
        return queryFirst(context, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID, String.valueOf(ContentUris.parseId(videoUri)));
    }

    private static String queryFirst(Context context, Uri uri, String column, String whereColumn, String value) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, whereColumn + "=?",
                new String[]{value}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
