package app.common.text.util;

import java.io.File;

public class GeometryUtil {
    /** Joins a folder and a file name into one path. */
    public static String combinePath(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
