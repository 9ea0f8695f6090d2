/*
 * Page index, size and slide id are fixed at construction, while url, fileId and path have setters
 * and can be updated later.
 */
package com.rendarix.mone.entity;

/** One page image of a converted Word file (as the server sends and takes it back); path: the local edited page. */
public class ImageVo {
    private int pageIdx;
    private long size;
    private int slideId;
    private String url;
    /**
     * fileId and path stay null until their setters are called.
     */
    private String fileId;
    private String path;

    public ImageVo(int pageIdx, long size, int slideId, String url) {
        this.pageIdx = pageIdx;
        this.size = size;
        this.slideId = slideId;
        this.url = url;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public long getSize() {
        return size;
    }

    public int getSlideId() {
        return slideId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
