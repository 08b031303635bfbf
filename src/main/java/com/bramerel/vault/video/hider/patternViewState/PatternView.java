/*
 * Turns touches into an ordered list of grid cells and paints it. onTouchEvent passes each touch
 * point to addCellAt, which maps it through cellAt to a cell. A cell is recorded the first time it
 * is hit, both in the pattern list and in the CellManager's drawn flags. onDraw then paints the
 * dots, a ring round each drawn cell and a path through the list. The two records are kept in
 * step: clearPattern resets both, and every touch-down starts from a cleared grid.
 */
package com.bramerel.vault.video.hider.patternViewState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.vault.video.hider.patternViewState.cells.Cell;
import com.bramerel.vault.video.hider.patternViewState.cells.CellManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern-drawing view: a grid of dots joined by a finger. When the finger lifts, the
 * listener hears of the pattern, whose string form is the drawn cells ("%03d-%03d", row-column)
 * joined by "&".
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    /**
     * Holds one Cell per grid position plus the drawn flags; the grid size is fixed when the view
     * is built.
     */
    private final CellManager cellManager;
    /**
     * Cells in the order they were hit; a cell never appears twice because addCellAt skips cells
     * already flagged drawn.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private boolean tactileFeedback = true;
    private float touchX;
    private float touchY;
    private boolean drawing;

    public PatternView(Context context) {
        this(context, null);
    }

    /** The lock screen's view: its grid is the one that the saved pattern was drawn on. */
    public PatternView(Context context, AttributeSet attrs) {
        // Rows and columns are read from the default shared preferences, 3 each when a key is
        // absent.
        this(context, attrs, storedGrid(context, "gridRows"), storedGrid(context, "gridColumns"));
    }

    protected PatternView(Context context, AttributeSet attrs, int rows, int columns) {
        super(context, attrs);
        cellManager = new CellManager(rows, columns);
        dotPaint.setColor(Color.BLACK);
        circlePaint.setColor(Color.BLACK);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3f);
        pathPaint.setColor(Color.BLACK);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(8f);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private static int storedGrid(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 3);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setPathColor(int color) {
        pathPaint.setColor(color);
        invalidate();
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public String getPatternString() {
        // Joins the cells' string forms with '&' in drawing order, and an empty pattern gives the
        // empty string. On a 3x3 grid, top-left, centre, bottom-right gives
        // 000-000&001-001&002-002.
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(cell);
        }
        return builder.toString();
    }

    /**
     * The list and the CellManager flags must be cleared together, or addCellAt would refuse cells
     * still flagged from the previous attempt.
     */
    public void clearPattern() {
        pattern.clear();
        cellManager.clearDrawing();
        drawing = false;
        invalidate();
    }

    private float cellWidth() {
        // Each column gets an equal share of the width: 300 px and 3 columns give 100 px.
        return getWidth() / (float) cellManager.getColumnCount();
    }

    private float cellHeight() {
        return getHeight() / (float) cellManager.getRowCount();
    }

    private float centerX(Cell cell) {
        return (cell.column + 0.5f) * cellWidth();
    }

    private float centerY(Cell cell) {
        return (cell.row + 0.5f) * cellHeight();
    }

    private float radius() {
        // The hit radius is 35% of the smaller cell side, so 100 px cells give 35 px. That leaves
        // a gap between neighbouring dots, and a finger passing through the gap selects nothing.
        return Math.min(cellWidth(), cellHeight()) * 0.35f;
    }

    /** The cell whose dot is under (x, y), or null. */
    private Cell cellAt(float x, float y) {
        // Truncation picks the cell that contains the point, then the distance test keeps only
        // hits inside the dot's radius. With 100 px cells, (150,120) is in row 1, column 1, centre
        // (150,150): 900 ≤ 1225, so it is a hit. (150,110) gives 1600, a miss.
        int col = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        if (row < 0 || col < 0 || row >= cellManager.getRowCount() || col >= cellManager.getColumnCount()) {
            return null;
        }
        Cell cell = cellManager.get(row, col);
        float dx = x - centerX(cell);
        float dy = y - centerY(cell);
        return dx * dx + dy * dy <= radius() * radius() ? cell : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is not consumed and the pattern is left as
        // it is.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // One move event can batch several samples. Replaying them in order keeps a fast
                // swipe from skipping a cell that only an in-between sample crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point may still land on a new cell; it is added before the listener is
                // called.
                addCellAt(event.getX(), event.getY());
                drawing = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern and does not tell the listener.
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void addCellAt(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = cellAt(x, y);
        // Passing over a cell already in the pattern neither adds it again nor vibrates.
        if (cell != null && !cellManager.isDrawn(cell)) {
            cellManager.draw(cell, true);
            pattern.add(cell);
            if (tactileFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        // Redraws even when no cell was added, so the trailing line follows the finger.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = radius();
        for (int row = 0; row < cellManager.getRowCount(); row++) {
            for (int col = 0; col < cellManager.getColumnCount(); col++) {
                Cell cell = cellManager.get(row, col);
                // Dots are drawn at a quarter of the hit radius, and drawn cells also get a ring
                // at the full radius.
                canvas.drawCircle(centerX(cell), centerY(cell), radius * 0.25f, dotPaint);
                if (cellManager.isDrawn(cell)) {
                    canvas.drawCircle(centerX(cell), centerY(cell), radius, circlePaint);
                }
            }
        }
        if (pattern.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(centerX(pattern.get(0)), centerY(pattern.get(0)));
        for (int i = 1; i < pattern.size(); i++) {
            path.lineTo(centerX(pattern.get(i)), centerY(pattern.get(i)));
        }
        if (drawing) {
            path.lineTo(touchX, touchY);
        }
        canvas.drawPath(path, pathPaint);
    }
}
