/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.bramerel.vault.video.hider.activity;

public final class ActivityPlaceholder {
}
