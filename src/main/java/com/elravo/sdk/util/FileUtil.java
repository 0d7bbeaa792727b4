/*
 * Reads and writes whole files as UTF-8 text and deletes files or whole directory trees, turning
 * I/O failures into null or false instead of exceptions.
 */
package com.elravo.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Returns null when the file is missing or unreadable.
     */
    public static String readFile(String path) {
        return readString(new File(path));
    }

    public static String readString(File file) {
        try {
            // Loads the whole file into memory before decoding it as UTF-8.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFileByPath(String path, String content, boolean append) {
        return writeString(new File(path), content, append);
    }

    /**
     * Creates missing parent directories.
     */
    public static boolean writeString(File file, String content, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the directory is still missing, opening the
            // stream throws and the method returns false.
            parent.mkdirs();
        }
        // With append false an existing file is truncated; the resource block closes the stream
        // even when the write fails.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file or a directory with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Runs after the children are gone, since a non-empty directory cannot be deleted.
        file.delete();
    }

    /**
     * Deletes like deleteFile; true when nothing is left.
     */
    public static boolean delete(File file) {
        deleteFile(file);
        return !file.exists();
    }
}
