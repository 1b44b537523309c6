/*
 * Streams one file into another through an 8 KB buffer, creating the target's missing folders
 * first and failing with IOException when they cannot be made.
 */
package com.mm.android.mobilecommon.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies files. */
public final class FileCopyUtils {
    private FileCopyUtils() {
    }

    /** Copies from to to, creating to's folder; an existing file is replaced. */
    public static void copyFile(File from, File to) throws IOException {
        File dir = to.getParentFile();
        // A bare file name has no parent, so no folder is made for it.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Both streams close even when a read or write throws.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
