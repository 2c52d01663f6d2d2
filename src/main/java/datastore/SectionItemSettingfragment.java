package datastore;

import Interfaces.ItemForSettingFragment;

/**
 * A section header of the settings list. It is the only item kind that reports itself as a
 * section, and it carries just its title.
 */
public class SectionItemSettingfragment implements ItemForSettingFragment {

    private final String title;

    public SectionItemSettingfragment(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
