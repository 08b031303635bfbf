/*
 * Holds one nullable icon URL, set through the constructor or setUrl; the empty constructor leaves
 * it null.
 */
package com.bramerel.vault.video.hider.model;

import org.jetbrains.annotations.Nullable;

public final class HomeIcon {
    @Nullable
    private String url;

    public HomeIcon() {
    }

    public HomeIcon(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(@Nullable String url) {
        this.url = url;
    }
}
