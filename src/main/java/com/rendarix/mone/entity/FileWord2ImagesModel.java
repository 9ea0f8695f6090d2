/*
 * Code and data can only be read; no method of the class sets them.
 */
package com.rendarix.mone.entity;

/** Reply of weboffice/wordToImage (the task id in {@code data}) and weboffice/wordIsCreateImage (200 = done). */
public class FileWord2ImagesModel {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
