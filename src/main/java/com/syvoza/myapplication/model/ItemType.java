/*
 * Describes one item category: an int id, a class label and two image paths, all fixed in the
 * constructor since there are no setters. The image getters return NetTool.http joined to the
 * stored path, not the bare path.
 */
package com.syvoza.myapplication.model;

import com.syvoza.myapplication.net.NetTool;

public class ItemType {

    private int id;
    private String items_class;
    private String img_url;
    private String img_url_tag;

    public ItemType(int id, String items_class, String img_url, String img_url_tag) {
        this.id = id;
        this.items_class = items_class;
        this.img_url = img_url;
        this.img_url_tag = img_url_tag;
    }

    public int getId() {
        return id;
    }

    public String getItems_class() {
        return items_class;
    }

    /**
     * A null path yields the prefix followed by "null", because string concatenation converts null
     * that way.
     */
    public String getImg_url() {
        return NetTool.http + img_url;
    }

    public String getImg_url_tag() {
        return NetTool.http + img_url_tag;
    }
}
