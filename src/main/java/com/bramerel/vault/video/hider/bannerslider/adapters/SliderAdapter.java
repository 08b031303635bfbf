/*
 * Abstract slide source: subclasses report the slide count and fill an image slide holder for each
 * position.
 */
package com.bramerel.vault.video.hider.bannerslider.adapters;

import com.bramerel.vault.video.hider.bannerslider.viewholder.ImageSlideViewHolder;

import org.jetbrains.annotations.Nullable;

public abstract class SliderAdapter {

    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, @Nullable ImageSlideViewHolder viewHolder);
}
