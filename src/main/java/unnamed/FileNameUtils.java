package unnamed;

public class FileNameUtils {
    /** Replaces each character that a file name can't hold with '_'. */
    public static String getSafeFileName(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
