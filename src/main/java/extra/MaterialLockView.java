/*
 * Draws a square 3x3 grid of dots and records the dots a finger passes over into pattern, keeping
 * used in step so no dot is taken twice. Touch events feed addAt, which hit-tests against dot
 * centres worked out from the view's size and padding; add also takes a dot skipped over in a
 * straight line. onDraw paints the path between taken dots, a line to the finger while drawing,
 * then the dots in the colour of displayMode. clearPattern resets all of this and runs on every
 * touch-down.
 */
package extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern lock. The user draws through the dots; on release the listener gets the cells in
 * order and the pattern as a string of one digit per cell (1-9, row by row).
 */
public class MaterialLockView extends View {

    private static final int SIZE = 3;
    /**
     * Colour of dots not yet taken; taken dots and the path use the correct or the wrong colour.
     */
    private static final int COLOR_DOT = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF009688;
    private static final int COLOR_WRONG = 0xFFF44336;

    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * One dot of the grid.
     */
    public static final class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public abstract static class OnPatternListener {
        /**
         * Called when the finger is lifted after touching at least one dot.
         */
        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }

    /**
     * Built once, so the same Cell objects go into pattern and into every list handed to the
     * listener.
     */
    private final Cell[][] cells = new Cell[SIZE][SIZE];
    private final List<Cell> pattern = new ArrayList<>();
    /**
     * used[r][c] is true exactly when cells[r][c] is in pattern; addAt checks it so a dot is added
     * at most once.
     */
    private final boolean[][] used = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * True between touch-down and release; onDraw draws the trailing line to the finger only then.
     */
    private boolean drawing;
    private float touchX, touchY;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                cells[r][c] = new Cell(r, c);
            }
        }
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Also resets the colour to Correct, so a Wrong display lasts until the next touch-down.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : used) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square, as large as the smaller side allows.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // When one side measures 0, the larger side is used so the view is not 0 by 0.
        if (side == 0) {
            side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        // Example: 300px wide with no padding gives cells of 100px and column centres at 50, 150
        // and 250.
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /**
     * The dot under (x, y), within a third of a cell from its center, or null.
     */
    private Cell hit(float x, float y) {
        // With 100px cells the hit radius is about 33px, so a touch between two dots takes
        // neither.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return cells[r][c];
                }
            }
        }
        return null;
    }

    private void add(Cell cell) {
        if (!pattern.isEmpty()) {
            // A dot passed over in a straight line (e.g. 1 to 3 through 2) is taken too.
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Both offsets even means the halfway point is a dot. For 9 to 1, (2,2) to (0,0), dr =
            // dc = -2 and the middle is (1,1); -2 % 2 is 0 in Java, so reverse strokes work too.
            if (dr % 2 == 0 && dc % 2 == 0) {
                Cell middle = cells[last.row + dr / 2][last.column + dc / 2];
                // The middle is added before the target, so pattern keeps the order in which the
                // finger passed them.
                if (!used[middle.row][middle.column]) {
                    used[middle.row][middle.column] = true;
                    pattern.add(middle);
                }
            }
        }
        used[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores touches and leaves the pattern as it is.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                // Points batched into one move event are hit-tested too, so a fast swipe does not
                // skip a dot between two reported positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addAt(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                addAt(touchX, touchY);
                drawing = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    // The listener gets a copy, so the next clearPattern does not empty the list
                    // it holds.
                    listener.onPatternDetected(new ArrayList<>(pattern), patternString());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is cleared and reported to no listener.
                clearPattern();
                return true;
            default:
                // Other actions, such as a second pointer, are not handled.
                return false;
        }
    }

    private void addAt(float x, float y) {
        Cell cell = hit(x, y);
        if (cell != null && !used[cell.row][cell.column]) {
            add(cell);
        }
    }

    private String patternString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            // Row-major digits: (1,2) gives 1*3 + 2 + 1 = 6, so a stroke along the top row from 1
            // to 3 reads "123".
            builder.append(cell.row * SIZE + cell.column + 1);
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // Dots have a tenth of the smaller cell side as radius, and 1.5 times that once taken.
        float dotRadius = Math.min(cellWidth(), cellHeight()) / 10f;

        pathPaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }
        // Dots are drawn after the lines so they sit on top of them.
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                dotPaint.setColor(used[r][c] ? color : COLOR_DOT);
                canvas.drawCircle(centerX(c), centerY(r), used[r][c] ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
    }
}
