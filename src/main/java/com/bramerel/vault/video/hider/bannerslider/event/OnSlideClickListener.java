/*
 * Callback told the position of a slide that the user clicked.
 */
package com.bramerel.vault.video.hider.bannerslider.event;

public interface OnSlideClickListener {

    void onSlideClick(int slidePosition);
}
