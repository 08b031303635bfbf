/*
 * Callbacks for the end of an expand or collapse on an ExpandableLinearLayout.
 */
package com.bramerel.vault.video.hider

/** Hears when an [ExpandableLinearLayout] has finished showing or hiding itself. */
interface ExpandListener {
    fun onExpandComplete()

    fun onCollapseComplete()
}
