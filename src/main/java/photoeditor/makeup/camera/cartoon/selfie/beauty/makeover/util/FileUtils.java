/*
 * Writes a downloaded response body as a PNG into a fixed folder on external storage, and deletes
 * files by path. saveImage creates the folder when it is missing, reads the whole body into memory
 * and overwrites one fixed file name each time. On any I/O failure it logs and returns false
 * instead of throwing.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lib.log.Logger;

import okhttp3.ResponseBody;

public class FileUtils
{

    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    public static final String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator +
            "Makeup Camera Cartoon Selfie";

    public static boolean saveImage(ResponseBody responseBody) {
        File directory = new File(directoryPath);
        boolean success;
        if (directory.exists()) {
            Logger.info("directory.exists");
        } else {
            // A failed mkdirs is only logged; opening the file below then throws
            // FileNotFoundException, and the method returns false.
            success = directory.mkdirs();
            Logger.info("directory mkdir success %s", success);
        }
        File file = new File(directory, "selfix_image.png");
        try {
            // bytes() buffers the entire body in memory, so a large download costs its full size
            // in heap.
            byte fileBytes[] = responseBody.bytes();

            try (OutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(fileBytes, 0, fileBytes.length);
                outputStream.flush();
            }
            Logger.debug("file saved! %s", file);
            return true;
        } catch (FileNotFoundException e) {
            Logger.error(e);
            Logger.info("******* File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
        } catch (IOException e) {
            Logger.error(e);
        }
        return false;
    }

    public static boolean deleteFile(String path) {
        // An empty child name makes File(path, "") resolve to the path itself.
        return deleteFileInDirectory(path, "");
    }

    public static boolean deleteFileInDirectory(String directoryPath, String dirPath) {
        File dir = new File(directoryPath, dirPath);
        if (dir.exists()) {
            // Returns false when nothing exists at the path; File.delete also returns false for a
            // non-empty directory.
            return dir.delete();
        }

        return false;
    }

}
