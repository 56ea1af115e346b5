/*
 * Base class for one section of a MultiTypeRecyclerAdapter. A subclass supplies the section's item
 * count, creates its holders and binds items by section-local position. refresh redraws the whole
 * combined list.
 */
package com.tordezo.util.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class VirtualRecyclerViewAdapter {

    private final static String TAG = "VirtualRecyclerViewAdapter";

    protected MultiTypeRecyclerAdapter adapter;

    protected Context context;
    protected LayoutInflater inflater;


    public VirtualRecyclerViewAdapter(Context context, LayoutInflater inflater, MultiTypeRecyclerAdapter adapter) {
        this.context = context;
        this.inflater = inflater;
        this.adapter = adapter;
    }

    public abstract int getItemCount();

    /**
     * The position is already local to this section, because the parent adapter has subtracted the
     * counts of earlier sections.
     */
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    /**
     * 更新MultiTypeRecyclerAdapter数据更新
     */
    public void refresh(){
        // This notifies the entire parent adapter, not just this section.
        adapter.notifyDataSetChanged();
    }
}
