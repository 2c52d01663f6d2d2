/*
 * Draws a square view with a hue ring and a two-half center disc, and turns a touch on the ring
 * into a fully saturated, full-brightness color. setOldCenterColor seeds both halves; onTouchEvent
 * replaces only the chosen color and redraws. onDraw and onTouchEvent both size themselves from
 * ringRadius, so the drawn ring and the touch zones stay aligned at any size.
 */
package extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color wheel: a ring of hues to touch, and a center disc whose left half shows the old color and
 * right half the chosen one. getColor is the old color until a hue is touched.
 */
public class ColorCode extends View {

    /**
     * Seven stops run from red back to red, 60 degrees apart, matching HSV hues 0, 60 ... 360, so
     * the sweep closes without a seam.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF centerRect = new RectF();
    private int oldColor = 0xFF00FF00;
    private int color = 0xFF00FF00;

    public ColorCode(Context context) {
        this(context, null);
    }

    public ColorCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Both colors are set, so the halves match and getColor returns this value until a hue is
     * touched.
     */
    public void setOldCenterColor(int oldColor) {
        this.oldColor = oldColor;
        this.color = oldColor;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 240 dp is used when the parent sets no size, and the smaller resolved side makes the
        // view square.
        int fallback = (int) (240 * getResources().getDisplayMetrics().density);
        int width = resolveSize(fallback, widthMeasureSpec);
        int height = resolveSize(fallback, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float ringRadius() {
        // For example, a 300 px view gives 300 / 2 * 0.8 = 120 px.
        return Math.min(getWidth(), getHeight()) / 2f * 0.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = ringRadius();
        // The stroke is centered on the radius, so the ring spans 0.875 to 1.125 of it.
        ringPaint.setStrokeWidth(radius * 0.25f);
        ringPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        canvas.drawCircle(cx, cy, radius, ringPaint);

        float inner = radius * 0.6f;
        centerRect.set(cx - inner, cy - inner, cx + inner, cy + inner);
        centerPaint.setColor(oldColor);
        // Starting at 90 degrees and sweeping 180 clockwise fills the left half; the next arc
        // fills the right half.
        canvas.drawArc(centerRect, 90, 180, true, centerPaint);
        centerPaint.setColor(color);
        canvas.drawArc(centerRect, 270, 180, true, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            // UP is consumed and any other action is refused, so the color only changes on DOWN
            // and MOVE.
            return action == MotionEvent.ACTION_UP;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        // Only DOWN is tested against the center, so a drag that starts on the ring keeps picking
        // hues across the disc.
        if (action == MotionEvent.ACTION_DOWN && distance < ringRadius() * 0.6f) {
            // A touch on the center takes no hue.
            return false;
        }
        // The ring shows hue h at h degrees clockwise from 3 o'clock, as atan2 measures with y down.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives -180 to 180; adding 360 maps, for example, -90 (straight above the center)
        // to hue 270.
        if (angle < 0) {
            angle += 360;
        }
        // A tiny negative angle can round to exactly 360 after the addition; % 360 folds it back
        // to 0, red.
        color = Color.HSVToColor(new float[]{angle % 360, 1f, 1f});
        invalidate();
        return true;
    }
}
