package com.norsavo.hdvideoplayer.Models;

/**
 * A directory that holds videos, with how many it holds and their size in bytes.
 */
public class Folder {

    private String name;
    private String path;
    private int totalVideos;
    private long totalSize;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void addVideo(long size) {
        totalVideos++;
        totalSize += size;
    }
}
