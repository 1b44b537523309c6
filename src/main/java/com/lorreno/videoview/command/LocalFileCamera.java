/*
 * A play source for a file on the phone. The path set by setFilePath is what getSource reports,
 * and play sends the controller down its local-file path. With no constructor taking values, the
 * fields start as null path, type 0 and start 0 until their setters run.
 */
package com.lorreno.videoview.command;

import com.lorreno.videoview.LCPlaySource;
import com.lorreno.videoview.PlayController;

/**
 * A local file (a download or a recording), played from startTime seconds in.
 */
public class LocalFileCamera extends LCPlaySource {
    private String filePath;
    private int fileType;
    /**
     * Offset in seconds from the file's start; 0 plays from the beginning.
     */
    private int startTime;

    @Override
    public void play(PlayController playController) {
        playController.playLocalFile();
    }

    @Override
    public String getSource() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean isSupportSpeedChange() {
        return true;
    }
}
