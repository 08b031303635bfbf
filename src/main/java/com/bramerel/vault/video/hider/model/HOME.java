/*
 * Holds a single nullable category string; the no-argument constructor leaves it null until
 * setCategory is called.
 */
package com.bramerel.vault.video.hider.model;

import org.jetbrains.annotations.Nullable;

public final class HOME {
    @Nullable
    private String category;

    public HOME() {
    }

    public HOME(@Nullable String category) {
        this.category = category;
    }

    @Nullable
    public final String getCategory() {
        return this.category;
    }

    public final void setCategory(@Nullable String category) {
        this.category = category;
    }
}
