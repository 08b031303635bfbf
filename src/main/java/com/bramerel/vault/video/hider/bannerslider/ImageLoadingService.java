package com.bramerel.vault.video.hider.bannerslider;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import org.jetbrains.annotations.Nullable;

/**
 * Implementations choose how a url or drawable resource reaches the view. Url and target are
 * nullable, so every overload must tolerate either being null.
 */
public interface ImageLoadingService {

    /**
     * Loads and displays an image
     *
     * @param url   Image url
     * @param target the {@link ImageView} to use to display the loaded image.
     */
    void loadImage(@Nullable final String url, @Nullable final ImageView target);

    /**
     * Loads and displays an image, with the {@code debugDrawable}
     * and {@code errorDrawable} drawable resources
     *
     * @param url        Image url
     * @param debugDrawable a drawable resource
     * @param errorDrawable a drawable resource
     * @param target      the {@link ImageView} to use to display the loaded image.
     */
    void loadImage(@Nullable final String url, @DrawableRes final int debugDrawable,
                   @DrawableRes final int errorDrawable, @Nullable final ImageView target);

    /**
     * Loads and displays an image
     *
     * @param drawable   the drawable that has to be displayed.
     * @param target the {@link ImageView} to use to display the loaded image.
     */
    void loadImage(@DrawableRes final int drawable, @Nullable final ImageView target);
}
