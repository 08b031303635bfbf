package com.bramerel.vault.video.hider.model

/** One app of the "more apps" list: the same record as a custom ad (package id, icon, name). */
typealias JSONDataItems = CustomAds
