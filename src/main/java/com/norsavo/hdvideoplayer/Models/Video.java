/*
 * Value object for one row of the video query. Its fields are set only by the constructor:
 * MediaStore id, title, display name, file path, the added date and duration already formatted as
 * text, and the size in bytes. getSizeReadable is the only getter that computes its result.
 */
package com.norsavo.hdvideoplayer.Models;

import com.norsavo.hdvideoplayer.Utils.TheUtility;

import java.io.Serializable;

/**
 * One video of the media library, as MediaStore describes it; Serializable so the list can be
 * handed to the player in a Bundle.
 */
public class Video implements Serializable {

    private long _ID;
    private String title;
    private String name;
    /**
     * The absolute file path from the DATA column; the folder grouping and the deletion code both
     * open it as a File.
     */
    private String data;
    /**
     * As the fetcher builds it, text such as 2024-01-31 18:05, not a timestamp.
     */
    private String dateAdded;
    private String mime;
    private String resolution;
    /**
     * Text such as 01:05 or 1:02:03, not milliseconds.
     */
    private String duration;
    private long size;

    public Video(long _ID, String title, String name, String data, String dateAdded, String mime,
                 String resolution, String duration, long size) {
        this._ID = _ID;
        this.title = title;
        this.name = name;
        this.data = data;
        this.dateAdded = dateAdded;
        this.mime = mime;
        this.resolution = resolution;
        this.duration = duration;
        this.size = size;
    }

    public long get_ID() {
        return _ID;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /**
     * false selects steps of 1024. For example, 3000000 bytes gives exponent 2, so 3000000 /
     * 1048576 is shown as 2.9 MiB.
     */
    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }
}
