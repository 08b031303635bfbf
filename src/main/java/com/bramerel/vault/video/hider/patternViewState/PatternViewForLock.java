/*
 * Builds a PatternView whose rows and columns come from layout attributes instead of preferences,
 * 3 each when absent. All touch handling and drawing is inherited.
 */
package com.bramerel.vault.video.hider.patternViewState;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bramerel.vault.video.hider.R;

/**
 * The pattern view of the set-pattern screen: its grid comes from the layout (gridColumns,
 * gridRows), and its pattern string has the same form as PatternView's.
 */
public class PatternViewForLock extends PatternView {

    /**
     * Adds nothing, so a listener of this type goes straight to setOnPatternDetectedListener.
     */
    public interface OnPatternDetectedListener extends PatternView.OnPatternDetectedListener {
    }

    public PatternViewForLock(Context context, AttributeSet attrs) {
        super(context, attrs, grid(context, attrs, R.styleable.PatternViewForLock_gridRows),
                grid(context, attrs, R.styleable.PatternViewForLock_gridColumns));
    }

    private static int grid(Context context, AttributeSet attrs, int index) {
        // Obtained once per attribute; recycling in finally releases the array even if reading
        // fails.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternViewForLock);
        try {
            return a.getInt(index, 3);
        } finally {
            a.recycle();
        }
    }
}
