package extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.ralvatia.onemessenger.R;

import emoji.Emojicon;
import emoji.EmojiconGridFragment;
import emoji.EmojiconsFragment;

/**
 * Caption bar of a media preview, built from R.layout.layout_caption_emoji: emoji toggle, text
 * input and send button, with the emoji keyboard below. setup(FragmentActivity) must be called
 * once the layout is set.
 */
public class EmojiVideoLayout extends LinearLayout implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private EditText input;
    private View sendBtn;
    private View emojiToggleView;
    protected View emojiKeyboard;
    private KeyboardVideoPreviewHelper keyboardHelper;

    public EmojiVideoLayout(Context context) {
        super(context);
        init(context);
    }

    public EmojiVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_caption_emoji, this, true);
        input = (EditText) findViewById(R.id.inputMsg);
        sendBtn = findViewById(R.id.caption_send);
        emojiToggleView = findViewById(R.id.emoji_btn);
        emojiKeyboard = findViewById(R.id.emoji_keyboard);
    }

    /**
     * Wires the toggle to swap the soft keyboard and the emoji keyboard, and puts the emoji
     * keyboard (tag "custom_keyboard", kept across recreation) into its container.
     */
    public void setup(FragmentActivity activity) {
        keyboardHelper = KeyboardVideoPreviewHelper.setup(activity, input, emojiKeyboard, emojiToggleView);
        if (activity.getSupportFragmentManager().findFragmentByTag("custom_keyboard") == null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.emoji_keyboard, EmojiconsFragment.newInstance(false), "custom_keyboard").commit();
        }
    }

    public EditText getEditText() {
        return input;
    }

    public View getSendBtn() {
        return sendBtn;
    }

    public View getemojiToggleView() {
        return emojiToggleView;
    }

    public boolean checkEmojiVisible() {
        return keyboardHelper != null && keyboardHelper.isCustomKeyboardVisible();
    }

    /**
     * True when the back press closed the emoji keyboard.
     */
    public boolean onBackPressed() {
        return keyboardHelper != null && keyboardHelper.onBackPressed();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(input, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(input);
    }
}
