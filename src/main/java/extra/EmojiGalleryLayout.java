/*
 * Extends the caption bar's setup with a listener on the emoji keyboard's layout. The listener
 * hides GalleryActivity's slide strip when the keyboard gains height and shows it again when the
 * height drops to zero.
 */
package extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ralvatia.onemessenger.GalleryActivity;

/**
 * Caption bar of the gallery: the EmojiVideoLayout bar, which also hides the gallery's thumbnail
 * strip while the emoji keyboard is open.
 */
public class EmojiGalleryLayout extends EmojiVideoLayout {

    public EmojiGalleryLayout(Context context) {
        super(context);
    }

    public EmojiGalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(FragmentActivity activity) {
        super.setup(activity);
        emojiKeyboard.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Open means a nonzero height, and the strip is changed only when this differs
                // from the old height's state. So 0 to 300 hides the strip, 300 to 280 does
                // nothing, and 280 to 0 shows it.
                boolean open = bottom - top > 0;
                if (open != (oldBottom - oldTop > 0)) {
                    if (open) {
                        GalleryActivity.hideSlide();
                    } else {
                        GalleryActivity.showSlide();
                    }
                }
            }
        });
    }
}
