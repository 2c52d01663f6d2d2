/*
 * Builds the emoji keyboard. A ViewPager makes one EmojiconGridFragment per entry of PAGES and
 * passes down the system-default flag that newInstance stored. Tab taps move the pager, page
 * changes re-mark the tabs, and the backspace key forwards to the listener that findListener
 * resolves. The static helpers input and backspace edit an EditText for a host that receives those
 * callbacks.
 */
package emoji;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvatia.onemessenger.R;

import java.text.BreakIterator;

/**
 * Emoji keyboard: a tab per emoji group, a backspace key and a pager of emoji grids. Clicks go to
 * the OnEmojiconClickedListener / OnEmojiconBackspaceClickedListener found above it (a parent
 * fragment, the activity or a parent view).
 */
public class EmojiconsFragment extends Fragment {

    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    /** The emoji groups, in tab order. */
    static final Emojicon[][] PAGES = {Cars.DATA, Electr.DATA};

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicons, container, false);
        // Read once here and captured by the adapter, so each grid page gets the same flag.
        final boolean useSystemDefault = getArguments() != null && getArguments().getBoolean(USE_SYSTEM_DEFAULT_KEY);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.emojis_pager);
        // The loop below reads PAGES[i] for each tab, so PAGES needs at least as many groups as
        // there are tab views.
        final TextView[] tabs = {view.findViewById(R.id.emojis_tab_0), view.findViewById(R.id.emojis_tab_1)};

        // Only the visible grid page is resumed; the neighbours the pager keeps stay created but
        // not resumed.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return EmojiconGridFragment.newInstance(position, useSystemDefault);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        // Each tab shows the first emoji of its group and opens that page.
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setText(PAGES[i][0].getEmoji());
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(tabs, position);
            }
        });
        // The page listener fires only on a change, so the tab for the starting page is marked
        // here.
        markTab(tabs, pager.getCurrentItem());

        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconBackspaceClickedListener listener = findListener(EmojiconsFragment.this, OnEmojiconBackspaceClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        return view;
    }

    /**
     * The chosen tab is drawn fully opaque and the others at 40%, for example page 1 gives tab 0
     * alpha 0.4 and tab 1 alpha 1.
     */
    private static void markTab(TextView[] tabs, int selected) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == selected);
            tabs[i].setAlpha(i == selected ? 1f : 0.4f);
        }
    }

    /**
     * Puts the emoji in place of the selection (or at the cursor) of editText.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        // A missing selection reports -1, so clamping to 0 inserts at the start instead of
        // failing.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // min and max let a selection made backwards, with start after end, be replaced the same
        // as a forward one.
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    /**
     * Deletes the selection, or the whole character (emoji included) before the cursor.
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no cursor there is nothing to delete.
        if (start < 0 || end < 0) {
            return;
        }
        // A non-empty selection is deleted as a whole, whichever way it was made.
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (start == 0) {
            return;
        }
        // A character boundary keeps a code point stored as two chars together: with a cursor at 7
        // after a two-char emoji at 5 to 7, preceding(7) is 5 and both chars go.
        BreakIterator characters = BreakIterator.getCharacterInstance();
        characters.setText(text.toString());
        int previous = characters.preceding(start);
        // If no earlier boundary is found, a single char before the cursor is removed.
        text.delete(previous == BreakIterator.DONE ? start - 1 : previous, start);
    }

    /**
     * The first parent fragment, then the activity, then the parent view that implements type.
     */
    static <T> T findListener(Fragment fragment, Class<T> type) {
        // Parent fragments are searched nearest first, so the closest implementer wins over the
        // activity.
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        if (type.isInstance(fragment.getActivity())) {
            return type.cast(fragment.getActivity());
        }
        // Views are searched only once this fragment's view exists; before that, a host that is
        // neither a fragment nor the activity is not found.
        if (fragment.getView() != null) {
            for (ViewParent parent = fragment.getView().getParent(); parent != null; parent = parent.getParent()) {
                if (type.isInstance(parent)) {
                    return type.cast(parent);
                }
            }
        }
        return null;
    }
}
