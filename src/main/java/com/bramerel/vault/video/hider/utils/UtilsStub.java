/*
 * Final class without members; its instances carry no state and no behavior.
 */
package com.bramerel.vault.video.hider.utils;

public final class UtilsStub {}
