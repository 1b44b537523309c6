package com.lorreno.videoview.command;

/**
 * Records what a window plays to videoPath, with its picture at imagePath.
 */
public class RecordCommand {
    private final String videoPath;
    private final String imagePath;
    private final int type;

    public RecordCommand(String videoPath, String imagePath, int type) {
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.type = type;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
