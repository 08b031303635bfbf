/*
 * Mutable grouping: getImages returns the live list, and the picker's loader appends to it
 * directly, so the list's order is the order items are added in.
 */
package com.bramerel.vault.video.hider.picker.model;

import java.util.ArrayList;

/** A media-store folder and its pictures or videos, newest first. */
public class Folder {
    private final String folderName;
    private final ArrayList<Image> images = new ArrayList<>();

    public Folder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
