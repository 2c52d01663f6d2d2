package utils;

import android.view.View;

/**
 * Depth effect: pages at or left of centre slide normally, while the page coming in from the right
 * stays in place, shrinks and fades.
 */
public class DepthPageTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.75f; // Minimum scale factor for animation

    @Override
    protected void onTransform(View view, float position) {
        // Positions above 1 get no change here.
        if (position <= 0f) { 
            // Reset transformations for the page when it is the current or to the left.
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) {
            // Handle transformations for the page when it is to the right of the current page.
            
            // Scale the page down as it moves out of view.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position)); 
            
            // Fade the page out as it moves out of view.
            view.setAlpha(1 - position);
            
            // Counteract the default slide so the page stays in place while scaling.
            view.setPivotY(0.5f * view.getHeight()); // Center the pivot point.
            // Cancels the pager's own offset of width * position, so the page appears stationary.
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
