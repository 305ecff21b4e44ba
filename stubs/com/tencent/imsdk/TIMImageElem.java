package com.tencent.imsdk;

import java.util.ArrayList;

/** Stand-in for the Tencent IM 4.x image element; every image level points at the relayed path. */
public class TIMImageElem extends TIMElem {
    private String path = "";

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<TIMImage> getImageList() {
        ArrayList<TIMImage> list = new ArrayList<>();
        for (TIMImageType t : TIMImageType.values()) {
            list.add(new TIMImage(t, path));
        }
        return list;
    }
}
