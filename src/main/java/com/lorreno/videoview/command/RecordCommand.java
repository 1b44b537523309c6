package com.lorreno.videoview.command;

import com.lorreno.videoview.LCVideoView;

/**
 * Starts a local recording of what the window plays into videoPath, with a picture of its first
 * frame at imagePath. type 1 is a recording of what the window shows (the only kind there is).
 */
public class RecordCommand implements LCVideoView.PlayCommand {
    private final String videoPath;
    private final String imagePath;

    public RecordCommand(String videoPath, String imagePath, int type) {
        this.videoPath = videoPath;
        this.imagePath = imagePath;
    }

    @Override
    public void execute(LCVideoView view, LCVideoView.CellWindow window) {
        view.startRecord(window, videoPath, imagePath);
    }
}
