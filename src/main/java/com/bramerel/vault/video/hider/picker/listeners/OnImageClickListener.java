/*
 * Callback given the clicked view, which may be null, and its position.
 */
package com.bramerel.vault.video.hider.picker.listeners;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface OnImageClickListener {
    void onClick(@Nullable View view, int position);
}
