package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Deletes children before their directory, because a non-empty directory cannot be deleted.
     * Delete results are ignored.
     */
    public static void deleteRecursive(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles returns null on an I/O error. The directory delete is then still
            // attempted.
            if (files == null || files.length == 0) {
                f.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursive(files[i]);
            }
            f.delete();
        }
    }

    /**
     * Returns an empty string when the file is missing, the same as for an empty file.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        FileInputStream is = null;
        try {

            is = new FileInputStream(file);
            return readStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static String readStream(InputStream is) {
        StringBuilder builder = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            // Uses the platform default charset. Every line, including the last, ends with a
            // newline.
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

}
