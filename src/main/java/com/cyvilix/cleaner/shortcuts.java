package com.cyvilix.cleaner;

import java.io.File;

/**
 * File removal for QucikClean, which hands it each file and then each folder once emptied.
 */
public class shortcuts {
    public static boolean Delete(File file) {
        return file.delete();
    }
}
