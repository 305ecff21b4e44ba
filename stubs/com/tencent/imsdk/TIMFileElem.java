package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x file element; the relay carries the path, getToFile copies or downloads it. */
public class TIMFileElem extends TIMElem {
    private String path = "";
    private String fileName = "";

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void getToFile(String path, TIMCallBack cb) {
        Relay.fetch(this.path, path, cb);
    }
}
