/*
 * Carries one picker row's display texts as plain strings set one at a time. Nothing is parsed or
 * checked, so size and time hold whatever text the caller put there.
 */
package com.rendarix.mone.entity;

/** One row of the local-file picker: the file's name, path, modified-time and size texts, and its kind (image/word/pdf). */
public class PickerFileModel {
    /**
     * All five start as "", so a row whose setters were never called yields empty texts, not null;
     * a setter given null still stores null.
     */
    private String name = "";
    private String path = "";
    private String time = "";
    private String size = "";
    private String type = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
