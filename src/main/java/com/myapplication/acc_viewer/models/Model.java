package com.myapplication.acc_viewer.models;

/**
 * One row of the settings list: a title, a description and the drawable resource id of its image.
 */
public class Model {
    String title, description;
    int img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
