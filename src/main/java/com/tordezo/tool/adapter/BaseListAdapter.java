/*
 * Generic list adapter that keeps a list of items and builds row views with the view-holder
 * pattern. Subclasses supply the layout and the holder. The base class inflates a layout only when
 * no recycled view is given, and stores the holder in the view's tag. On every bind it attaches a
 * row click listener that calls onItemClick with the current position and item.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<Data> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until items are supplied. The append and insert methods add
     * to whatever list is stored here.
     */
    protected List<Data> items = new ArrayList<Data>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list as is and does not refresh. Callers must call notifyDataSetChanged,
     * or use replaceItems.
     */
    public void setItems(List<Data> items) {
        this.items = items;
    }

    /**
     * Mutates the stored list in place. If that list came from setItems, the caller's list grows
     * too.
     */
    public void appendItems(List<Data> items) {
        this.items.addAll(items);
    }

    public void insertItems(int index, List<Data> items) {
        this.items.addAll(index, items);
    }

    public void addItem(Data item) {
        items.add(item);
    }

    public void insertItemAt(int index, Data item) {
        items.add(index, item);
    }

    public void replaceItems(List<Data> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    public void appendItemsAndRefresh(List<Data> items) {
        appendItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list from setItems counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Data getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        BaseViewHolder holder = null;
        if (view == null) {
            // The layout is chosen only when inflating. A recycled view keeps the layout of the
            // position it was first built for.
            int layoutId = getLayoutId(position);
            view = inflater.inflate(layoutId, parent, false);
            holder = createViewHolder(view, position);
            holder.itemView = view;
            view.setTag(holder);
        } else {
            holder = (BaseViewHolder) view.getTag();
        }
        // Binding runs on every call, for both new and recycled views, so each row shows the item
        // at its current position.
        bindItem(position, items.get(position), holder);
        return view;
    }

    protected void bindItem(final int position, final Data item, final BaseViewHolder holder) {
        if (holder.itemView != null) {
            // A new listener is set on each bind. This replaces the one from the row's previous
            // position, so a click reports the item shown now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(position, item, holder);
                }
            });
        }
    }

    /**
     * Does nothing by default. Subclasses override it to react to row taps.
     */
    protected void onItemClick(int position, Data item, BaseViewHolder holder) {
    }

    protected abstract int getLayoutId(int position);

    protected abstract BaseViewHolder createViewHolder(View view, int position);

    public static class BaseViewHolder {
        public View itemView;
    }
}
