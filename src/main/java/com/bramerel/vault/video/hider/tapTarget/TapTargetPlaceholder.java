/*
 * Empty final class with no members, holding no state or behavior.
 */
package com.bramerel.vault.video.hider.tapTarget;

public final class TapTargetPlaceholder {}
