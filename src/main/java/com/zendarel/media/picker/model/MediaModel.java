/*
 * A Serializable value passed through intents between the picker and its caller, with a byte-count
 * formatter for display.
 */
package com.zendarel.media.picker.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * One image of the device's media store: its file path, display name, size in bytes and last change (ms).
 */
public class MediaModel implements Serializable {
    private final String path;
    private final String name;
    private final long size;
    private final long lastModifed;

    public MediaModel(String path, String name, long size, long lastModifed) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.lastModifed = lastModifed;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModifed() {
        return lastModifed;
    }

    /**
     * The size for reading: "512B", "1.5KB", "2.0MB", "1.1GB".
     */
    public String getSizeTransform() {
        return sizeTransform(size);
    }

    /** [size] bytes for reading, as {@link #getSizeTransform()} shows them. */
    public static String sizeTransform(long size) {
        // Under 1 KB, the exact byte count is shown with no decimals.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or has reached GB: 1536 gives 1.5KB,
        // 2097152 gives 2.0MB, and two terabytes stay as 2048.0GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ROOT keeps the dot as the decimal separator whatever the device language.
        return String.format(Locale.ROOT, "%.1f%s", value, units[unit]);
    }
}
