package com.pelnetro.hartpick.Models;

/**
 * A post as stored under its city node (and, with only some fields, a Chats index entry). Filled by
 * DataSnapshot.getValue(Posts.class) by property name; keys it does not name are ignored.
 */
public class Posts {

    private String title, price, category, default_image, post_id, key;
    private long time;

    public Posts() {
        // Needed by DataSnapshot.getValue(Posts.class)
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getCategory() {
        return category;
    }

    public String getDefault_image() {
        return default_image;
    }

    public long getTime() {
        return time;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
