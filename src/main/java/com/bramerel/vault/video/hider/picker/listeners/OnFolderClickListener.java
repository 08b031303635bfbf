/*
 * Callback given the folder the user clicked; the argument may be null.
 */
package com.bramerel.vault.video.hider.picker.listeners;

import com.bramerel.vault.video.hider.picker.model.Folder;

import org.jetbrains.annotations.Nullable;

public interface OnFolderClickListener {
    void onFolderClick(@Nullable Folder bucket);
}
