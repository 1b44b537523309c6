package com.lorreno.videoview;

/**
 * Plays a local file in a window.
 */
public class LocalFileCommand {
    private final String path;

    public LocalFileCommand(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
