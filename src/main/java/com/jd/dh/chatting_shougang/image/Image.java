/*
 * Holds the text fields and the selection flag for one gallery picture, set and read through plain
 * accessors with no checks.
 */
package com.jd.dh.chatting_shougang.image;

/** One picture of the device's albums, as the gallery lists it. */
public class Image {
    /**
     * The size is kept as text exactly as it was set, not as a number.
     */
    private String size;
    private String displayName;
    private String imagePath;
    private String thumbnailPath;
    /**
     * Starts as false for every new Image until setSelected changes it.
     */
    private boolean selected;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
