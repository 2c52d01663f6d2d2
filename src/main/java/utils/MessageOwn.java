package utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bubble of an own chat message; lays out its children like MessageOther (same attributes:
 * name, main, slave, reply).
 */
public class MessageOwn extends MessageOther {

    public MessageOwn(Context context) {
        super(context);
    }

    public MessageOwn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
