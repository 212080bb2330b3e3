/*
 * Finds voice notes on disk. A folder path and a filter go to File.listFiles, and
 * VOICE_NOTE_FILTER keeps plain files ending in .ogg.
 */
package com.evlavio.tgcleaner;

import java.io.File;
import java.io.FileFilter;

public class FileUtils {

    /**
     * Accepts files, not folders, whose name ends in ".ogg" in any case.
     */
    public static final FileFilter VOICE_NOTE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // isFile drops a folder named like "folder.ogg", and lower-casing lets "middle.OGG"
            // through.
            return file.isFile() && file.getName().toLowerCase().endsWith(".ogg");
        }
    };

    /**
     * The entries of dir that the filter accepts, or null where dir can't be listed.
     */
    public static File[] listFiles(String dir, FileFilter filter) {
        return new File(dir).listFiles(filter);
    }
}
