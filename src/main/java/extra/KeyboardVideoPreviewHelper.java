/*
 * Switches the space under an input field between the system soft keyboard and a custom panel of
 * the same height, driven by taps on a toggle view and by visibility callbacks from
 * KeyboardVideoManager. The panel counts as open whenever its layout height is non-zero, and the
 * toggle's selected state mirrors that. While the panel is open the window uses adjust-pan so that
 * hiding the soft keyboard does not resize the content; otherwise it uses adjust-resize. Callers
 * build it through setup and forward back presses to onBackPressed.
 */
package extra;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import extra.KeyboardVideoManager.OnKeyboardVisibilityListener;

public class KeyboardVideoPreviewHelper {
    private Activity       activity;
    private EditText       editText;
    private View           customKeyboardLayout;
    private View           emojiToggleView;

    private KeyboardVideoManager keyboardManager;

    /**
     * Field initializers run before this body, so both listener fields already hold their
     * instances when they are registered below; the manager is created and given its listener
     * before the null checks run.
     */
    private KeyboardVideoPreviewHelper(Activity activity, EditText editText, View customKeyboardLayout, View emojiToggleView) {
        activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.activity = activity;

        keyboardManager = new KeyboardVideoManager(activity);
        keyboardManager.setOnKeyboardVisibilityListener(onKeyboardVisibilityListener);

        if (customKeyboardLayout == null) {
            throw new IllegalArgumentException("customKeyboardLayout can not be null!");
        }
        if (emojiToggleView == null) {
            throw new IllegalArgumentException("emojiToggleView can not be null!");
        }
        if (editText == null) {
            throw new IllegalArgumentException("editText can not be null!");
        }

        this.customKeyboardLayout = customKeyboardLayout;
        this.editText = editText;

        this.emojiToggleView = emojiToggleView;
        this.emojiToggleView.setOnClickListener(onClickListener);
    }

    private void hideCustomKeyboard() {
        if (isCustomKeyboardVisible()) {
            emojiToggleView.setSelected(false);
            // A height of zero is what marks the panel as closed for isCustomKeyboardVisible.
            customKeyboardLayout.getLayoutParams().height = 0;
            customKeyboardLayout.requestLayout();
            activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static KeyboardVideoPreviewHelper setup(Activity activity, EditText editText, View customKeyboardLayout, View emojiToggleView) {
        return new KeyboardVideoPreviewHelper(activity, editText, customKeyboardLayout, emojiToggleView);
    }

    /**
     * With the soft keyboard up, the panel is sized to the last known keyboard height and the
     * window switched to pan before the soft input is hidden, so the panel takes the keyboard's
     * place without the content being resized. Otherwise the panel opens at that height only if it
     * is still closed.
     */
    private void showCustomKeyboard() {
        if (keyboardManager.isShowingKeyboard()) {
            emojiToggleView.setSelected(true);
            customKeyboardLayout.getLayoutParams().height = KeyboardVideoManager.getLastKnowKeyboardHeight();
            customKeyboardLayout.requestLayout();
            activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (keyboardManager.isShowingKeyboard()) {
                keyboardManager.hideSoftInput(editText);
            }
        } else {
            if (!isCustomKeyboardVisible()) {
                emojiToggleView.setSelected(true);
                customKeyboardLayout.getLayoutParams().height = KeyboardVideoManager.getLastKnowKeyboardHeight();
                customKeyboardLayout.requestLayout();
                activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    private void showSystemKeyboard() {
        keyboardManager.showSoftInput(editText);
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A selected toggle means the panel is open, so a tap returns to the system keyboard;
            // an unselected one opens the panel.
            if (v == emojiToggleView) {
                if (v.isSelected()) {
                    showSystemKeyboard();
                } else {
                    showCustomKeyboard();
                }
            }
        }
    };

    private OnKeyboardVisibilityListener onKeyboardVisibilityListener = new OnKeyboardVisibilityListener() {

        @Override
        public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight) {
            // The keyboard appearing restores resize mode and collapses an open panel; the
            // keyboard hiding keeps pan only while the panel is open, as after showCustomKeyboard
            // hid it.
            if (keyboardVisible) {
                activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (isCustomKeyboardVisible()) {
                    if (emojiToggleView != null) {
                        emojiToggleView.setSelected(false);
                    }
                    customKeyboardLayout.getLayoutParams().height = 0;
                    customKeyboardLayout.requestLayout();
                }
            } else {
                if (isCustomKeyboardVisible()) {
                    activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (emojiToggleView != null) {
                        emojiToggleView.setSelected(false);
                    }
                }
            }
        }
    };

    public boolean isCustomKeyboardVisible() {
        return customKeyboardLayout.getLayoutParams().height != 0;
    }

    /**
     * Returns true when the press was used to close the panel, false so the caller handles it.
     */
    public boolean onBackPressed() {
        if (isCustomKeyboardVisible()) {
            hideCustomKeyboard();
            return true;
        }
        return false;
    }

}
