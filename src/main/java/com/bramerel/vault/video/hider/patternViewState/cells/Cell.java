/*
 * Position is fixed, and only classes in this package can set the drawn flag. The padding makes
 * row 1, column 12 read 001-012.
 */
package com.bramerel.vault.video.hider.patternViewState.cells;

/** One dot of the pattern grid. Its string form is "%03d-%03d" (row-column). */
public class Cell {
    public final int row;
    public final int column;
    boolean drawn;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%03d-%03d", row, column);
    }
}
