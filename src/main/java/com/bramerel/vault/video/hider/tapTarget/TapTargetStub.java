/*
 * Final class with no fields or methods, so it does nothing.
 */
package com.bramerel.vault.video.hider.tapTarget;

public final class TapTargetStub {}
