/*
 * One settings-list row with a title, an int icon and a flag. As an ItemForSettingFragment, it
 * always reports that it is not a section.
 */
package datastore;

import Interfaces.ItemForSettingFragment;

public class EntryItemSettingFragment implements ItemForSettingFragment {

    public String title = "";
    public int icon = 0;
    public boolean isFlag = false;

    public EntryItemSettingFragment(String title, int i, boolean isFlag) {
        this.title = title;
        this.icon = i;
        this.isFlag = isFlag;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
