package extra;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Watches the activity's content area to tell whether the soft keyboard is shown and how tall it
 * is, and shows or hides it for an EditText.
 */
public class KeyboardVideoManager {

    /** Last soft keyboard height seen; 250dp until a keyboard has been seen. */
    private static int lastKnowKeyboardHeight = (int) (250 * Resources.getSystem().getDisplayMetrics().density);

    private final Activity activity;
    private final View rootView;
    private boolean showingKeyboard;
    private OnKeyboardVisibilityListener listener;

    public interface OnKeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight);
    }

    public KeyboardVideoManager(Activity activity) {
        this.activity = activity;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    /**
     * The part of the screen below the visible window frame is taken by the keyboard when it is
     * more than 100dp (less is a navigation or status bar).
     */
    private void checkKeyboard() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        if (visible.height() == 0) {
            return;
        }
        int height = rootView.getRootView().getHeight() - visible.bottom;
        boolean visibleNow = height > 100 * rootView.getResources().getDisplayMetrics().density;
        if (visibleNow) {
            lastKnowKeyboardHeight = height;
        }
        if (visibleNow != showingKeyboard) {
            showingKeyboard = visibleNow;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(visibleNow, visibleNow ? height : 0);
            }
        }
    }

    public static int getLastKnowKeyboardHeight() {
        return lastKnowKeyboardHeight;
    }

    public void setOnKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public boolean isShowingKeyboard() {
        return showingKeyboard;
    }

    public void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
