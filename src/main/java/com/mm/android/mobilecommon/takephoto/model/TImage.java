package com.mm.android.mobilecommon.takephoto.model;

/**
 * A picture that was taken or picked: its file, and a compressed copy if one was made.
 */
public class TImage {
    private final String originalPath;
    private String compressPath;
    private boolean compressed;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    @Override
    public String toString() {
        return "TImage{originalPath=" + originalPath + ", compressPath=" + compressPath + "}";
    }
}
