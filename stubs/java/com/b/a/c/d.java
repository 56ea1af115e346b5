// Stand-in for the expandable RecyclerView adapter library's parent row holder (obfuscated
// com.b.a.c.d, ParentViewHolder), not served. A click on the row toggles it: a(boolean) = setExpanded,
// b() = isExpanded, b(boolean) = onExpansionToggled(wasExpanded), then the adapter is told.
package com.b.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class d extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** How the adapter hears of a click that expanded or collapsed the row at an adapter position. */
    public interface ToggleListener {
        void onToggled(int adapterPosition, boolean expanded);
    }

    private boolean expanded;
    private ToggleListener toggleListener;

    public d(View itemView) {
        super(itemView);
    }

    public void setToggleListener(ToggleListener listener) {
        toggleListener = listener;
    }

    public boolean b() {
        return expanded;
    }

    public void a(boolean expanded) {
        this.expanded = expanded;
    }

    public void b(boolean wasExpanded) {
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean wasExpanded = expanded;
        a(!wasExpanded);
        b(wasExpanded);
        if (toggleListener != null) {
            toggleListener.onToggled(position, !wasExpanded);
        }
    }
}
