package com.pelnetro.hartpick.Utils;

/**
 * One entry of the home screen's category strip: its picture and its name.
 */
public class Category {

    private int img_res;
    private String name;

    public Category(int img_res, String name) {
        this.img_res = img_res;
        this.name = name;
    }

    public int getImg_res() {
        return img_res;
    }

    public String getName() {
        return name;
    }
}
