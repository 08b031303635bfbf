/*
 * Data holder for a game entry: icon, name, URL and orientation strings, all nullable, with plain
 * getters and setters.
 */
package com.bramerel.vault.video.hider.model;

import org.jetbrains.annotations.Nullable;

public final class Game {

    @Nullable
    private String icon;

    @Nullable
    private String name;

    @Nullable
    private String orientation;

    @Nullable
    private String url;


    /**
     * Leaves every field null until the setters fill them.
     */
    public Game() {
    }

    /**
     * The parameters run icon, name, url, orientation, which is not the field declaration order,
     * so passing url and orientation swapped still compiles.
     */
    public Game(@Nullable String icon, @Nullable String name, @Nullable String url, @Nullable String orientation) {
        this.icon = icon;
        this.name = name;
        this.url = url;
        this.orientation = orientation;
    }

    @Nullable
    public final String getIcon() {
        return this.icon;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getOrientation() {
        return this.orientation;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    public final void setIcon(@Nullable String icon) {
        this.icon = icon;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setOrientation(@Nullable String orientation) {
        this.orientation = orientation;
    }

    public final void setUrl( @Nullable String url) {
        this.url = url;
    }
}
