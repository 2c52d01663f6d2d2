/*
 * Shows one emoji group from EmojiconsFragment.PAGES as a grid and sends the tapped emoji to a
 * listener found above this fragment. newInstance stores the page index and the system-default
 * flag in the arguments, and onCreateView reads them back to build the EmojiAdapter.
 */
package emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ralvatia.onemessenger.R;

/**
 * One page of the emoji keyboard: the grid of one emoji group (EmojiconsFragment.PAGES).
 */
public class EmojiconGridFragment extends Fragment {

    private static final String PAGE_KEY = "page";
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * Arguments survive the fragment being recreated, so the page and flag travel there rather
     * than in fields.
     */
    static EmojiconGridFragment newInstance(int page, boolean useSystemDefault) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_KEY, page);
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicon_grid, container, false);
        Bundle args = getArguments();
        // With no arguments, page 0 and false are used; page must be a valid index into PAGES.
        int page = args == null ? 0 : args.getInt(PAGE_KEY);
        boolean useSystemDefault = args != null && args.getBoolean(USE_SYSTEM_DEFAULT_KEY);
        final EmojiAdapter adapter = new EmojiAdapter(view.getContext(), EmojiconsFragment.PAGES[page], useSystemDefault);
        GridView grid = (GridView) view.findViewById(R.id.emoji_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener is looked up on each click, not kept, so one attached after the
                // view was built is still found; if none is found the tap does nothing.
                OnEmojiconClickedListener listener = EmojiconsFragment.findListener(EmojiconGridFragment.this, OnEmojiconClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconClicked(adapter.getItem(position));
                }
            }
        });
        return view;
    }
}
