package com.tordezo.tool.widgets.PinnedHeader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections. Each section shows as one header row followed by its item
 * rows, so a list position is either a section header or an item inside a section. Subclasses
 * supply the sections; this class turns them into the flat positions a ListView asks for.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            count += 1 + getCountForSection(i);
        }
        return count;
    }

    /**
     * The section that holds the given list position (its header or one of its items), or -1 if
     * the position lies past the last section.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + 1 + getCountForSection(i);
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The index of the item inside its section, or -1 when the position is a section header or
     * lies past the last section.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + 1 + getCountForSection(i);
            if (position >= start && position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getSectionForPosition(position) >= 0 && getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(section, inSection);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }
}
