package app.util;

public class GeometryUtil {
    /** A StringBuilder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
