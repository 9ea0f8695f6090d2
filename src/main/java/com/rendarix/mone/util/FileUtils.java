/*
 * Type, icon and size text come from the name or the length alone. Copy and read stream through an
 * 8 KB buffer and report an IOException as false or null instead of throwing.
 */
package com.rendarix.mone.util;

import com.rendarix.mone.R;
import com.zendarel.media.picker.model.MediaModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    /** File type by name: 0 PDF, 1 Word, 2 image, -1 anything else. */
    public static int getFileType(String path) {
        // Lower-casing with Locale.ROOT makes "SCAN.PDF" match ".pdf" under any device language;
        // null becomes "" and so gives -1.
        String name = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".pdf")) return 0;
        if (name.endsWith(".doc") || name.endsWith(".docx")) return 1;
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) return 2;
        return -1;
    }

    /** The type codes of FileManager's second scan: the same as {@link #getFileType}. */
    public static int getFileTypejt(String path) {
        return getFileType(path);
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    public static int getFileIconByPath(String path) {
        switch (getFileType(path)) {
            case 0: return R.mipmap.ic_file_item_pdf;
            case 1: return R.mipmap.ic_file_item_word;
            case 2: return R.mipmap.ic_file_item_image;
            default: return R.mipmap.ic_file_item_normal;
        }
    }

    /** 512 → "512B", 1536 → "1.5KB", then MB and GB, as the media picker shows sizes. */
    public static String convertFileSize(long size) {
        return MediaModel.sizeTransform(size);
    }

    /** A new file name (no extension): the time in milliseconds and a random number. */
    public static String getRandomFileName() {
        // Gives "<millis>_<0 to 9999>"; two calls in the same millisecond clash only when they
        // draw the same number.
        return System.currentTimeMillis() + "_" + new Random().nextInt(10000);
    }

    /** Copies a file (replacing the target); false when it can't be read or written. */
    public static boolean copyFile(String src, String dst) {
        // FileOutputStream empties an existing dst first. Both streams close on every path, and a
        // failure partway leaves dst partly written.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, which stops the loop; an empty source writes nothing and
            // still returns true.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's size in bytes (0 when there is none). */
    public static long getFileSize(String path) {
        return getFileSize(new File(path));
    }

    public static long getFileSize(File file) {
        // File.length gives 0 for a missing path as well as an empty file, so a 0 can't tell them
        // apart.
        return file.length();
    }

    /** The file's bytes; null when it can't be read. */
    public static byte[] readFileByBytes(String path) {
        // The whole file is held in memory, so the returned array is as large as the file.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteFile(String path) {
        // delete's result is dropped, so a missing or undeletable file passes silently.
        if (path != null) new File(path).delete();
    }

    /** Creates the folder with its parents; true when it is there afterwards. */
    public static boolean createFolder(String path) {
        File folder = new File(path);
        // An existing folder returns true without mkdirs; a plain file at the path makes both
        // checks false.
        return folder.isDirectory() || folder.mkdirs();
    }
}
