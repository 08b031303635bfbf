/*
 * Creates every Cell once, when it is constructed, and always hands out those same objects. So a
 * Cell held in PatternView's list is the one whose flag changes here. Lookups index the arrays
 * directly, and a row or column outside the grid throws ArrayIndexOutOfBoundsException.
 */
package com.bramerel.vault.video.hider.patternViewState.cells;

/** A rows x columns grid of cells, each drawn or not. */
public class CellManager implements Manager<Cell> {
    private final Cell[][] cells;
    private final int rows;
    private final int columns;

    public CellManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        cells = new Cell[rows][columns];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                cells[row][col] = new Cell(row, col);
            }
        }
    }

    @Override
    public int getSize() {
        // The number of cells: 9 for a 3 by 3 grid.
        return rows * columns;
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return columns;
    }

    @Override
    public boolean isDrawn(int row, int col) {
        return cells[row][col].drawn;
    }

    @Override
    public Cell get(int row, int col) {
        return cells[row][col];
    }

    @Override
    public void draw(int row, int col, boolean drawn) {
        cells[row][col].drawn = drawn;
    }

    @Override
    public void draw(Cell cell, boolean drawn) {
        draw(cell.row, cell.column, drawn);
    }

    @Override
    public boolean isDrawn(Cell cell) {
        return isDrawn(cell.row, cell.column);
    }

    @Override
    public void clearDrawing() {
        // Resets flags in place; the Cell objects themselves are kept.
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                cell.drawn = false;
            }
        }
    }

    @Override
    public void clear() {
        // Same effect as clearDrawing, since a cell holds no other changeable state.
        clearDrawing();
    }
}
