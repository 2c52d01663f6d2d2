/*
 * A vertical layout that inflates R.layout.layout_name_emoji and links its EmojiconEditText to an
 * emoji keyboard panel and a toggle view. The host must call setup before the first measure pass.
 * setup builds the KeyboardVideoPreviewHelper behind checkEmojiVisible and onBackPressed, and adds
 * a keyboard fragment into the emoji_keyboard container. That fragment finds this layout by
 * walking up its own view parents, then sends each emoji click and backspace into this layout's
 * text field.
 */
package extra;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralvatia.onemessenger.R;

import emoji.Emojicon;
import emoji.EmojiconEditText;
import emoji.EmojiconGridFragment;
import emoji.EmojiconsFragment;

public class EmojiNameLayout extends LinearLayout {

    /**
     * The text field from the inflated layout; the nested keyboard fragment reads it through
     * getEditText and writes emoji into it.
     */
    private EmojiconEditText input;
    /**
     * This stays null until setup runs, so calling checkEmojiVisible or onBackPressed before then
     * throws NullPointerException.
     */
    private KeyboardVideoPreviewHelper keyboardHelper;
    private View emojiToggleView;
    private View emojiKeyboard;

    public EmojiNameLayout(Context context) {
        super(context);
        init(context);
    }

    public EmojiNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public EmojiNameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // With attachToRoot true, the inflated children are added into this view, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_name_emoji, this, true);
        emojiKeyboard = findViewById(R.id.emoji_keyboard);
        input = (EmojiconEditText)findViewById(R.id.inputMsg);
        emojiToggleView = findViewById(R.id.emoji_btn);
    }

    public boolean checkEmojiVisible() {
       return keyboardHelper.isCustomKeyboardVisible();
    }

    public EditText getEditText() {
        return input;
    }

    public View getemojiToggleView() {
        return emojiToggleView;
    }

    /**
     * Passes the back press to the keyboard helper and returns whatever result it gives.
     */
    public boolean onBackPressed() {
        return keyboardHelper.onBackPressed();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fails fast on any layout pass that happens before setup has created the helper.
        if (keyboardHelper == null) {
            throw new IllegalArgumentException("Please invoke setup method!");
        }
    }

    public void setup(FragmentActivity fragmentActivity) {
        keyboardHelper = KeyboardVideoPreviewHelper.setup(fragmentActivity, input, emojiKeyboard, emojiToggleView);
        // The tag lookup stops a second keyboard fragment from being added when setup runs again,
        // or when the fragment manager has restored the earlier one after the activity was
        // recreated.
        if (fragmentActivity.getSupportFragmentManager().findFragmentByTag("custom_keyboard") == null) {
            MyEmojiconsKeyboardFragment myEmojiconsKeyboardFragment = MyEmojiconsKeyboardFragment.newInstance();
            // commit only schedules the transaction, so the fragment's view is attached to
            // emoji_keyboard later and not during this call.
            fragmentActivity.getSupportFragmentManager().beginTransaction().add(R.id.emoji_keyboard, myEmojiconsKeyboardFragment, "custom_keyboard").commit();
        }
    }

    /**
     * The keyboard hosted inside the layout. It finds its EditText from the view tree and turns
     * emoji clicks and backspace into edits on that field.
     */
    public static class MyEmojiconsKeyboardFragment extends Fragment implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

        private EditText input;

        public static MyEmojiconsKeyboardFragment newInstance() {
            return new MyEmojiconsKeyboardFragment();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View childView = getView();
            // Walk up the hierarchy to the enclosing EmojiNameLayout
            ViewParent parentView = null;
            // The first step reads the fragment root's own parent, and each later step climbs one
            // level. The loop ends at the first EmojiNameLayout ancestor, or throws if it reaches
            // the top without finding one, so the fragment must sit inside such a layout.
            do {
                if (parentView == null) {
                    parentView = childView.getParent();
                }
                else {
                    parentView = parentView.getParent();
                }
                if (parentView == null) {
                    throw new IllegalArgumentException("MyEmojiconsKeyboardFragment must be in EmojiKeyboardLayout.");
                }
            }while (!(parentView instanceof EmojiNameLayout));
            input = ((EmojiNameLayout)parentView).getEditText();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_container, container, false);
            // The "emoji" tag check keeps a restored child fragment from getting a duplicate
            // inside fragment_container.
            if (getChildFragmentManager().findFragmentByTag("emoji") == null) {
                EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance(false);
                getChildFragmentManager().beginTransaction().add(R.id.fragment_container, emojiconsFragment, "emoji").commit();
            }
            return rootView;
        }

        @Override
        public void onEmojiconBackspaceClicked(View v) {
            EmojiconsFragment.backspace(input);
        }

        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            EmojiconsFragment.input(input, emojicon);
        }
    }
}
