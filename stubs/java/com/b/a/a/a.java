// Stand-in for the expandable RecyclerView adapter with a header (obfuscated com.b.a.a.a), not served.
// Rows: the header at position 0 when the header item e is set (view type 2), then each parent (type
// 1) followed, while it is expanded, by its children (type 0). Parent indexes are indexes in b(), the
// parent list. A click on a parent row expands it (a(int), which tells the listener a_2.a) or
// collapses it (b(int), listener a_2.b); d(int) collapses without telling the listener. The notify
// methods take parent and child indexes: h = parent changed, i = child changed, c / d(int, int) =
// parents inserted / removed, a / b(int, int, int) = children inserted / removed. The adapter keeps
// its own count of rows, so a list may change before or after the call that reports it.
package com.b.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class a extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears that a parent (its index in b()) was expanded or collapsed by a click. */
    public interface a_2 {
        void a(int parentIndex);

        void b(int parentIndex);
    }

    private static final int TYPE_CHILD = 0;
    private static final int TYPE_PARENT = 1;
    private static final int TYPE_HEADER = 2;

    /** The header item; no header row while it is null. */
    protected com.b.a.b.a e;
    private final List<? extends com.b.a.b.b> parents;
    private final List<Row> rows = new ArrayList<Row>();
    private a_2 expandCollapseListener;

    private final com.b.a.c.d.ToggleListener toggleListener = new com.b.a.c.d.ToggleListener() {
        @Override
        public void onToggled(int adapterPosition, boolean expanded) {
            int[] at = locate(adapterPosition);
            if (at == null || at[1] != -1) {
                return;
            }
            if (expanded) {
                a(at[0]);
            } else {
                b(at[0]);
            }
        }
    };

    private static class Row {
        boolean expanded;
        int children;
    }

    public a(List<? extends com.b.a.b.b> parents) {
        this(null, parents);
    }

    public a(com.b.a.b.a header, List<? extends com.b.a.b.b> parents) {
        this.e = header;
        this.parents = parents;
        for (com.b.a.b.b parent : parents) {
            rows.add(newRow(parent));
        }
    }

    public abstract com.b.a.c.c d(ViewGroup parent);

    public abstract com.b.a.c.d f(ViewGroup parent);

    public abstract com.b.a.c.b e(ViewGroup parent);

    public abstract void a(com.b.a.c.c holder, int position, Object header);

    public abstract void a(com.b.a.c.d holder, int position, com.b.a.b.b parent);

    public abstract void a(com.b.a.c.b holder, int position, Object child);

    /** The parent list. */
    public List<? extends com.b.a.b.b> b() {
        return parents;
    }

    public void a(a_2 listener) {
        expandCollapseListener = listener;
    }

    /** The parent was expanded (by a click, or by the caller): shows its children. */
    public void a(int parentIndex) {
        if (setExpanded(parentIndex, true) && expandCollapseListener != null) {
            expandCollapseListener.a(parentIndex);
        }
    }

    /** The parent was collapsed (by a click, or by the caller): hides its children. */
    public void b(int parentIndex) {
        if (setExpanded(parentIndex, false) && expandCollapseListener != null) {
            expandCollapseListener.b(parentIndex);
        }
    }

    /** Collapses the parent without telling the listener. */
    public void d(int parentIndex) {
        setExpanded(parentIndex, false);
    }

    /** The parent changed: rebinds it, and shows or hides children its list gained or lost. */
    public void h(int parentIndex) {
        if (parentIndex < 0 || parentIndex >= rows.size()) {
            return;
        }
        Row row = rows.get(parentIndex);
        int flat = flatPositionOf(parentIndex);
        int now = parentIndex < parents.size() ? childCount(parents.get(parentIndex)) : row.children;
        if (row.expanded && now > row.children) {
            notifyItemRangeInserted(flat + 1 + row.children, now - row.children);
        } else if (row.expanded && now < row.children) {
            notifyItemRangeRemoved(flat + 1 + now, row.children - now);
        }
        row.children = now;
        notifyItemChanged(flat);
    }

    public void i(int parentIndex, int childIndex) {
        if (rows.get(parentIndex).expanded) {
            notifyItemChanged(flatPositionOf(parentIndex) + 1 + childIndex);
        }
    }

    public void c(int start, int count) {
        for (int i = 0; i < count; i++) {
            rows.add(start + i, newRow(parents.get(start + i)));
        }
        notifyItemRangeInserted(flatPositionOf(start), flatSize(start, start + count));
    }

    public void d(int start, int count) {
        int flat = flatPositionOf(start);
        int size = flatSize(start, start + count);
        for (int i = 0; i < count; i++) {
            rows.remove(start);
        }
        notifyItemRangeRemoved(flat, size);
    }

    public void a(int parentIndex, int start, int count) {
        Row row = rows.get(parentIndex);
        row.children += count;
        if (row.expanded) {
            notifyItemRangeInserted(flatPositionOf(parentIndex) + 1 + start, count);
        }
    }

    public void b(int parentIndex, int start, int count) {
        Row row = rows.get(parentIndex);
        row.children -= count;
        if (row.expanded) {
            notifyItemRangeRemoved(flatPositionOf(parentIndex) + 1 + start, count);
        }
    }

    @Override
    public int getItemCount() {
        return headerCount() + flatSize(0, rows.size());
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at == null) {
            return TYPE_HEADER;
        }
        return at[1] == -1 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return d(parent);
        }
        if (viewType == TYPE_PARENT) {
            com.b.a.c.d holder = f(parent);
            holder.setToggleListener(toggleListener);
            return holder;
        }
        return e(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at == null) {
            a((com.b.a.c.c) holder, position, e);
        } else if (at[1] == -1) {
            com.b.a.c.d parentHolder = (com.b.a.c.d) holder;
            parentHolder.a(rows.get(at[0]).expanded);
            parentHolder.itemView.setOnClickListener(parentHolder);
            a(parentHolder, position, parents.get(at[0]));
        } else {
            a((com.b.a.c.b) holder, position, parents.get(at[0]).getChildItemList().get(at[1]));
        }
    }

    private boolean setExpanded(int parentIndex, boolean expanded) {
        if (parentIndex < 0 || parentIndex >= rows.size()) {
            return false;
        }
        Row row = rows.get(parentIndex);
        if (row.expanded == expanded) {
            return false;
        }
        row.expanded = expanded;
        int flat = flatPositionOf(parentIndex);
        notifyItemChanged(flat);
        if (row.children > 0) {
            if (expanded) {
                notifyItemRangeInserted(flat + 1, row.children);
            } else {
                notifyItemRangeRemoved(flat + 1, row.children);
            }
        }
        return true;
    }

    private Row newRow(com.b.a.b.b parent) {
        Row row = new Row();
        row.expanded = parent.isInitiallyExpanded();
        row.children = childCount(parent);
        return row;
    }

    private static int childCount(com.b.a.b.b parent) {
        List<?> children = parent.getChildItemList();
        return children == null ? 0 : children.size();
    }

    private int headerCount() {
        return e != null ? 1 : 0;
    }

    /** Rows taken by parents from (inclusive) to to (exclusive), with their shown children. */
    private int flatSize(int from, int to) {
        int size = 0;
        for (int i = from; i < to; i++) {
            Row row = rows.get(i);
            size += 1 + (row.expanded ? row.children : 0);
        }
        return size;
    }

    private int flatPositionOf(int parentIndex) {
        return headerCount() + flatSize(0, parentIndex);
    }

    /** {parent index, child index or -1 for the parent row}, or null for the header row. */
    private int[] locate(int position) {
        int p = position - headerCount();
        if (p < 0) {
            return null;
        }
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (p == 0) {
                return new int[]{i, -1};
            }
            p--;
            int shown = row.expanded ? row.children : 0;
            if (p < shown) {
                return new int[]{i, p};
            }
            p -= shown;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getItemCount());
    }
}
