/*
 * Pairs one slide's ImageView with the loader registered through Slider.init. Binding a URL hands
 * both to that loader.
 */
package com.bramerel.vault.video.hider.bannerslider.viewholder;

import android.widget.ImageView;

import com.bramerel.vault.video.hider.bannerslider.Slider;

/** One slide's image view; binding a slide loads its image through the slider's service. */
public class ImageSlideViewHolder {
    private final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void bindImageSlide(String imageUrl) {
        Slider.getImageLoadingService().loadImage(imageUrl, imageView);
    }
}
