package extra;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Status input with the emoji keyboard; the same view as EmojiNameLayout.
 */
public class EmojiStatusLayout extends EmojiNameLayout {

    public EmojiStatusLayout(Context context) {
        super(context);
    }

    public EmojiStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
