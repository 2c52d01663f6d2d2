/*
 * Draws one outlined dot per page of a ViewPager, centred in a row and spaced three radii apart,
 * and fills the dot of the selected page. setViewPager registers pageListener, which records the
 * selected page and redraws. onMeasure asks for only enough height for one dot plus padding.
 * onDraw reads the page count from the pager's adapter on each draw.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFF9E9E9E);
        fillPaint.setColor(0xFF616161);
    }

    /**
     * Follows viewPager's pages; call again after the adapter changed.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so that its page changes no longer move the filled dot.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two radii plus the stroke width, since half the stroke lies outside the circle at both
        // top and bottom, plus one pixel to cover rounding down.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 1);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        // Draws no dots when there are zero pages or one page.
        if (count <= 1) {
            return;
        }
        float gap = radius * 3;
        // Centres the row. With 3 pages and radius 4, gap 12 spans 24 pixels, so on a 100-pixel
        // width the dots sit at x = 38, 50 and 62.
        float left = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * gap;
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            // The outline is drawn on every dot, over the filled one too.
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }
}
