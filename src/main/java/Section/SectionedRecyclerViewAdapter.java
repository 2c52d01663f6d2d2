package Section;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RecyclerView adapter that shows sections one after the other, in the order they were added,
 * each as header, items and footer.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int ITEM = 2;
    private static final int KINDS = 3;

    private final LinkedHashMap<String, StatelessSection> sections = new LinkedHashMap<>();
    /** First view type of each section; a section's rows use it plus HEADER, FOOTER or ITEM. */
    private final Map<String, Integer> viewTypeBases = new LinkedHashMap<>();
    private int nextViewTypeBase = 0;

    public void addSection(String tag, StatelessSection section) {
        sections.put(tag, section);
        viewTypeBases.put(tag, nextViewTypeBase);
        nextViewTypeBase += KINDS;
    }

    public void removeSection(String tag) {
        sections.remove(tag);
        viewTypeBases.remove(tag);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBases.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (Map.Entry<String, StatelessSection> entry : sections.entrySet()) {
            StatelessSection section = entry.getValue();
            int size = section.getSectionItemsTotal();
            if (position < size) {
                int base = viewTypeBases.get(entry.getKey());
                if (section.hasHeader() && position == 0) {
                    return base + HEADER;
                }
                if (section.hasFooter() && position == size - 1) {
                    return base + FOOTER;
                }
                return base + ITEM;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int base = viewType - viewType % KINDS;
        for (Map.Entry<String, Integer> entry : viewTypeBases.entrySet()) {
            if (entry.getValue() == base) {
                StatelessSection section = sections.get(entry.getKey());
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                switch (viewType % KINDS) {
                    case HEADER:
                        return section.getHeaderViewHolder(inflater.inflate(section.parameters.headerResourceId, parent, false));
                    case FOOTER:
                        return section.getFooterViewHolder(inflater.inflate(section.parameters.footerResourceId, parent, false));
                    default:
                        return section.getItemViewHolder(inflater.inflate(section.parameters.itemResourceId, parent, false));
                }
            }
        }
        throw new IllegalArgumentException("No section for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections.values()) {
            int size = section.getSectionItemsTotal();
            if (position < size) {
                if (section.hasHeader() && position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else if (section.hasFooter() && position == size - 1) {
                    section.onBindFooterViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, section.hasHeader() ? position - 1 : position);
                }
                return;
            }
            position -= size;
        }
    }
}
