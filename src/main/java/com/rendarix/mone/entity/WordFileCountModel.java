/*
 * Only getters exist: nothing here assigns code or object, so both read 0 until filled from
 * outside.
 */
package com.rendarix.mone.entity;

/** Reply of weboffice/getUserUploadWordCount: the user's Word uploads so far in {@code object}. */
public class WordFileCountModel {
    private int code;
    private long object;

    public int getCode() {
        return code;
    }

    public long getObject() {
        return object;
    }
}
