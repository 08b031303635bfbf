/*
 * Serializable record of one video file: its identifiers, size, type and name, plus flags for
 * whether it exists in the drive, exists in local storage, came from the drive, and is trashed.
 * Each private field is read and written only through plain getters and setters with no
 * validation. filePath is the exception: it is a public field that callers access directly.
 */
package com.bramerel.vault.video.hider.model;

import java.io.Serializable;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

/**
 * Java object serialization covers every field here, because each one is a primitive or a String.
 */
public final class DriveFilesVideos implements Serializable {
    @Nullable
    private String fileId;
    private boolean isExistInDrive;
    private boolean isExistInStorage;
    private boolean isFromDrive;
    private boolean isTrashed;
    /**
     * Numeric id; it stays 0 until setId is called.
     */
    private int id;
    @Nullable
    private String fileSize;
    @Nullable
    private String fileType;
    @Nullable
    private String filename;

    /**
     * Public and read or written directly; unlike the other fields it has no getter or setter and
     * starts null.
     */
    @JvmField
    @Nullable
    public String filePath;

    @Nullable
    public final String getFileId() {
        return this.fileId;
    }

    public final boolean isExistInDrive() {
        return this.isExistInDrive;
    }

    public final boolean isExistInStorage() {
        return this.isExistInStorage;
    }

    public final boolean isFromDrive() {
        return this.isFromDrive;
    }

    public final boolean isTrashed() {
        return this.isTrashed;
    }

    public final int getId() {
        return this.id;
    }

    @Nullable
    public final String getFileSize() {
        return this.fileSize;
    }

    @Nullable
    public final String getFileType() {
        return this.fileType;
    }

    @Nullable
    public final String getFilename() {
        return this.filename;
    }


    public final void setExistInDrive(boolean isExistInDrive) {
        this.isExistInDrive = isExistInDrive;
    }

    public final void setExistInStorage(boolean isExistInStorage) {
        this.isExistInStorage = isExistInStorage;
    }

    public final void setFileId(@Nullable String fileId) {
        this.fileId = fileId;
    }

    public final void setFileSize(@Nullable String fileSize) {
        this.fileSize = fileSize;
    }

    public final void setFileType(@Nullable String fileType) {
        this.fileType = fileType;
    }

    public final void setFilename(@Nullable String filename) {
        this.filename = filename;
    }

    public final void setFromDrive(boolean isFromDrive) {
        this.isFromDrive = isFromDrive;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setTrashed(boolean isTrashed) {
        this.isTrashed = isTrashed;
    }
}
