package com.lorreno.videoview;

/**
 * Writes a snapshot of what the window shows to a local file.
 */
public class LocalFileCommand implements LCVideoView.PlayCommand {
    private final String path;

    public LocalFileCommand(String path) {
        this.path = path;
    }

    @Override
    public void execute(LCVideoView view, LCVideoView.CellWindow window) {
        view.snapshot(window, path);
    }
}
