/*
 * Grid of cells of type T addressed by row and column, whose drawn state can be set, queried and
 * cleared.
 */
package com.bramerel.vault.video.hider.patternViewState.cells;

public interface Manager<T> {
    int getSize();

    int getRowCount();

    int getColumnCount();

    boolean isDrawn(int row, int col);

    T get(int row, int col);

    void draw(int row, int col, boolean drawn);

    void draw(T cell, boolean drawn);

    boolean isDrawn(T cell);

    void clearDrawing();

    void clear();
}
