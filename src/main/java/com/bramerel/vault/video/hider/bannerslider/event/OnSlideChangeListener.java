/*
 * Callback told the position of the slide that the slider has switched to.
 */
package com.bramerel.vault.video.hider.bannerslider.event;

public interface OnSlideChangeListener {

    void onSlideChange(int slidePosition);
}
