/*
 * Sizes and places a chat bubble that has an optional name line, an optional reply block, a main
 * text and a small trailing view. The four children are found at attach time from resource ids
 * given as layout attributes. onMeasure measures the children, then picks one of three sizes
 * depending on whether the trailing view fits after the last line of the main text. onLayout then
 * stacks name, reply and main text at the top left and pins the trailing view to the bottom-right
 * corner, using sizes saved by the latest onMeasure.
 */
package utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

public class MessageOther extends RelativeLayout {

    private TextView viewName;
    /**
     * Must be a TextView because its line count and last-line width decide the bubble shape.
     */
    private TextView viewPartMain;
    private View viewPartSlave;
    private View viewReply;

    private LayoutParams viewPartMainLayoutParams;
    private LayoutParams viewPartSlaveLayoutParams;
    private LayoutParams viewReplyLayoutParams;
    private LayoutParams viewNameLayoutParams;

    /**
     * Sizes including margins, written by onMeasure and read by onLayout; reply and name are set
     * to zero when absent or GONE.
     */
    private int viewPartMainWidth, viewPartMainHeight;
    private int viewPartSlaveWidth, viewPartSlaveHeight;
    private int viewReplyWidth, viewReplyHeight;
    private int viewNameWidth, viewNameHeight;

    /**
     * Held from construction until the first attach that reads it without error, then recycled and
     * set to null.
     */
    private TypedArray styledAttributes;

    /**
     * No attributes are read here, so the children stay null and onMeasure and onLayout keep plain
     * RelativeLayout behaviour.
     */
    public MessageOther(Context context) {
        super(context);
    }

    public MessageOther(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes used below are 0 name, 1 main, 2 slave, 3 reply; with the one-argument
        // constructor this stays null, so attaching resolves nothing and the
        // children stay unresolved.
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MessageOther, 0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (styledAttributes == null) return;

        try {
            // A missing attribute gives the default -1 instead of throwing.
            viewPartMain = findViewById(styledAttributes.getResourceId(1, -1));
            viewPartSlave = findViewById(styledAttributes.getResourceId(2, -1));
            viewReply = findViewById(styledAttributes.getResourceId(3, -1));
            viewName = findViewById(styledAttributes.getResourceId(0, -1));
            // Recycling only after all four reads, then nulling, makes later attaches return early
            // and keep the first references; if a read throws, the array is kept and the next
            // attach tries again.
            styledAttributes.recycle();
            styledAttributes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout places every child first; the code below overrides those positions only
        // when both main and slave were found.
        super.onLayout(changed, l, t, r, b);

        if (viewPartMain != null && viewPartSlave != null) {

            if(viewName!=null && viewName.getVisibility()!= GONE){
                viewName.layout(
                        getPaddingLeft(),
                        getPaddingTop(),
                        getPaddingLeft() + viewName.getWidth(),
                        getPaddingTop() + viewName.getHeight()
                );
            }

            if(viewReply!=null && viewReply.getVisibility()!=GONE){
                // The top offset is the name height from the last measure, margins included, so it
                // is zero when the name is GONE.
                viewReply.layout(
                        getPaddingLeft() ,
                        getPaddingTop()+viewNameHeight,
                        getPaddingLeft() + viewReply.getWidth(),
                        viewNameHeight+ viewReply.getHeight() + getPaddingTop());
            }

            viewPartMain.layout(
                    getPaddingLeft(),
                    getPaddingTop() + viewReplyHeight+viewNameHeight,
                    getPaddingLeft() + viewPartMain.getWidth(),
                    viewNameHeight+viewReplyHeight + viewPartMain.getHeight() + getPaddingTop());

            // r - l and b - t are this view's own width and height, because child coordinates are
            // local; the slave's right and bottom edges sit on the padding.
            viewPartSlave.layout(
                    r - l - viewPartSlaveWidth - getPaddingRight(),
                    (b - t) - getPaddingBottom() - viewPartSlaveHeight,
                    r - l - getPaddingRight(),
                    (b - t) - getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass measures the children with the incoming specs, so their measured sizes
        // and the main text layout exist before the sums below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        // With a zero width size the result of the first pass stands.
        if (viewPartMain != null && viewPartSlave != null && specWidthSize > 0) {
            int childWidthSize = specWidthSize - getPaddingLeft() - getPaddingRight();

            viewPartMainLayoutParams = (LayoutParams) viewPartMain.getLayoutParams();
            viewPartMainWidth = viewPartMain.getMeasuredWidth() + viewPartMainLayoutParams.leftMargin + viewPartMainLayoutParams.rightMargin;
            viewPartMainHeight = viewPartMain.getMeasuredHeight() + viewPartMainLayoutParams.topMargin + viewPartMainLayoutParams.bottomMargin;

            viewPartSlaveLayoutParams = (LayoutParams) viewPartSlave.getLayoutParams();
            viewPartSlaveWidth = viewPartSlave.getMeasuredWidth() + viewPartSlaveLayoutParams.leftMargin + viewPartSlaveLayoutParams.rightMargin;
            viewPartSlaveHeight = viewPartSlave.getMeasuredHeight() + viewPartSlaveLayoutParams.topMargin + viewPartSlaveLayoutParams.bottomMargin;

            if (viewReply != null && viewReply.getVisibility()!=GONE) {
                viewReplyLayoutParams = (LayoutParams) viewReply.getLayoutParams();
                viewReplyWidth = viewReply.getMeasuredWidth() + viewReplyLayoutParams.leftMargin + viewReplyLayoutParams.rightMargin;
                viewReplyHeight = viewReply.getMeasuredHeight() + viewReplyLayoutParams.topMargin + viewReplyLayoutParams.bottomMargin;
            } else {
                viewReplyWidth = 0;
                viewReplyHeight = 0;
            }

            if (viewName!= null && viewName.getVisibility()!=GONE) {
                viewNameLayoutParams = (LayoutParams) viewName.getLayoutParams();
                viewNameWidth = viewName.getMeasuredWidth() + viewNameLayoutParams.leftMargin + viewNameLayoutParams.rightMargin;

                viewNameHeight = viewName.getMeasuredHeight() + viewNameLayoutParams.topMargin + viewNameLayoutParams.bottomMargin;
            } else {
                viewNameWidth = 0;
                viewNameHeight = 0;
            }

            int viewPartMainLineCounts = viewPartMain.getLineCount();
            // Width of the last wrapped line; zero when the text has no lines yet.
            float viewPartMainLastLineWidth = (viewPartMainLineCounts > 0) ? viewPartMain.getLayout().getLineWidth(viewPartMainLineCounts - 1) : 0.0f;

            int paddingTopBottom = getPaddingTop() + getPaddingBottom();
            int paddingLeftRight = getPaddingLeft() + getPaddingRight();

            int measuredWidth;
            int measuredHeight;

            if (((viewPartMainLineCounts > 1) && !(viewPartMainLastLineWidth + viewPartSlaveWidth >= Math.max(Math.max(viewPartMain.getMeasuredWidth(), (viewReply != null) ? viewReply.getMeasuredWidth() : 0), (viewName != null) ? viewName.getMeasuredWidth() : 0)))) {

                // 最後一行+補充レイアウト < 複数行の中で一番ながいタイトル
                measuredWidth = paddingLeftRight + Math.max(Math.max(viewPartMainWidth, viewReplyWidth), viewNameWidth);
                measuredHeight = paddingTopBottom + viewPartMainHeight + viewReplyHeight + viewNameHeight;

            } else if (((viewPartMainLineCounts > 1) && (viewPartMainLastLineWidth + viewPartSlaveWidth >= childWidthSize)) || ((viewPartMainLineCounts == 1) && (viewPartMainWidth + viewPartSlaveWidth >= childWidthSize))) {
                measuredWidth = paddingLeftRight + Math.min(Math.max(Math.max(viewPartMainWidth, viewReplyWidth), viewNameWidth), childWidthSize);
                measuredHeight = paddingTopBottom + viewPartMainHeight + viewPartSlaveHeight + viewReplyHeight + viewNameHeight;
            } else {
                // The slave sits beside a short last line, so the width grows by the slave plus a
                // 10 px gap, capped at the child width. Example: 150 + 60 + 10 = 220, so the width
                // is 240.
                measuredWidth = paddingLeftRight + Math.min(Math.max(Math.max(viewPartMainWidth + viewPartSlaveWidth + 10, viewReplyWidth), viewNameWidth), childWidthSize);
                measuredHeight = paddingTopBottom + viewPartMainHeight + viewReplyHeight + viewNameHeight;
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
            // The second pass with EXACTLY specs makes RelativeLayout re-measure the children
            // against the final size and store it as this view's measured size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }
    }
}
