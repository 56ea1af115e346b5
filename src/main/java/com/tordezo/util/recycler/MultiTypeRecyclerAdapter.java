/*
 * Joins several VirtualRecyclerViewAdapter delegates into one RecyclerView list, in the order they
 * were added, each under its own view type. A list position is mapped to a delegate by walking the
 * entries and subtracting the item counts of earlier delegates. Example: delegates with 3 and 5
 * items cover positions 0–2 and 3–7, so position 4 is local position 1 of the second delegate.
 * onBindViewHolder gets the type from getItemViewType and passes the delegate a local position.
 */
package com.tordezo.util.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordezo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "MultiTypeRecyclerAdapter";
    private Context context;
    private LayoutInflater inflater;

    private List<TypeEntry> entries = new ArrayList<TypeEntry>();

    public MultiTypeRecyclerAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void addType(int viewType, VirtualRecyclerViewAdapter delegate) {
        entries.add(new TypeEntry(viewType, delegate));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        for (TypeEntry entry : entries) {
            if (entry.viewType == viewType) {
                // The first entry with a matching type is used, so registering one type twice
                // makes the later delegate unreachable here.
                return entry.delegate.createViewHolder(parent, viewType);
            }
        }
        LogUtil.error(TAG,"onCreateViewHolder failed");
        // No registered entry has this type, so null is returned.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType<0){
            LogUtil.error(TAG,"onBindViewHolder failed");
            return ;
        }

        // The offset sums the item counts of the entries before the one with the matching type,
        // turning the list position into a position inside that delegate.
        int offset = 0;
        for (TypeEntry entry : entries) {
            int entryPosition = position - offset;
            if (entry.viewType == viewType) {
                entry.delegate.bindViewHolder(holder, entryPosition);
                return;
            }
            offset += entry.delegate.getItemCount();
        }
        LogUtil.error(TAG,"onCreateViewHolder failed");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (TypeEntry entry : entries) {
            count+=entry.delegate.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (TypeEntry entry : entries) {
            // An empty delegate takes up no positions, so it is skipped without changing the
            // offset.
            if(entry.delegate.getItemCount()<=0){
                continue;
            }
            int entryPosition = position - offset;
            int count = entry.delegate.getItemCount();
            if(entryPosition>=0 && entryPosition<count){
                return entry.viewType;
            }
            offset += count;
        }


        LogUtil.error(TAG,"find no viewType");

        // -1 means the position lies beyond the total item count. onBindViewHolder checks for it
        // and skips binding.
        return -1;
    }

    /**
     * 获取子adapter中的位置position
     */
    public int positionInAdapter(VirtualRecyclerViewAdapter delegate, int position) {
        // Delegates are matched by reference. If the delegate was never added, the position is
        // returned unchanged.
        int offset = 0;
        for (TypeEntry entry : entries) {
            if (entry.delegate == delegate) {
                return position - offset;
            }
            offset += entry.delegate.getItemCount();
        }

        LogUtil.error(TAG,"positionInAdapter failed.position:"+position);
        return position;
    }

    private static class TypeEntry {
        public int viewType;
        public VirtualRecyclerViewAdapter delegate;

        public TypeEntry(int viewType, VirtualRecyclerViewAdapter delegate) {
            this.viewType = viewType;
            this.delegate = delegate;
        }
    }
}
