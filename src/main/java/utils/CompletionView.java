/*
 * A TokenCompleteTextView for TagData that shows each tag as a grey rounded chip and turns typed
 * text into a new tag.
 */
package utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Tag input of the product screen: every tag shows as a rounded chip; typed text becomes a new
 * tag.
 */
public class CompletionView extends TokenCompleteTextView<TagData> {

    public CompletionView(Context context) {
        super(context);
    }

    public CompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(TagData tag) {
        // Padding and corner radius are given in dp and converted to pixels with the screen
        // density. The text size of 14 is in sp.
        float density = getResources().getDisplayMetrics().density;
        TextView chip = new TextView(getContext());
        chip.setText(tag.getName());
        chip.setTextSize(14);
        chip.setTextColor(0xFF212121);
        chip.setPadding((int) (8 * density), (int) (2 * density), (int) (8 * density), (int) (2 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE0E0E0);
        background.setCornerRadius(12 * density);
        chip.setBackground(background);
        return chip;
    }

    @Override
    protected TagData defaultObject(String completionText) {
        // Trims the surrounding spaces, so typing " red " gives the tag "red".
        return new TagData(completionText.trim());
    }
}
