/*
 * Mutable record with no logic of its own: every field starts empty, the id at 0 and the strings
 * at null, until its setter runs. Nothing here checks that the fields are set or that they agree
 * with one another.
 */
package com.bramerel.vault.video.hider.model;

/** A hidden file's origin, as DBHandler stores it: its name and the folder it came from. */
public class FileMetaData {
    /**
     * Stays 0 until setId is called; nothing in this class assigns it.
     */
    private int id;
    private String name;
    private String address;
    private String type;
    private String pathOFile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPathOFile() {
        return pathOFile;
    }

    public void setPathOFile(String pathOFile) {
        this.pathOFile = pathOFile;
    }
}
