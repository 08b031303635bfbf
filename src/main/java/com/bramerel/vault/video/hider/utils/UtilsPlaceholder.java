/*
 * Empty final class declaring nothing beyond the implicit default constructor.
 */
package com.bramerel.vault.video.hider.utils;

public final class UtilsPlaceholder {}
