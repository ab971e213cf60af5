package net.duohuo.core.util;

import net.duohuo.core.ioc.Ioc;

import java.io.File;

public class FileUtil {

    /** The app's cache folder (shared through the FileProvider's cache-path). */
    public static File getCacheDir() {
        File dir = Ioc.getApplicationContext().getCacheDir();
        // Recreates the folder if it was cleared; Ioc.init must have run first, or this throws.
        dir.mkdirs();
        return dir;
    }
}
