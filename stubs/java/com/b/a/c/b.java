// Stand-in for the expandable RecyclerView adapter library's child row holder (obfuscated com.b.a.c.b,
// ChildViewHolder), not served.
package com.b.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b extends RecyclerView.ViewHolder {
    public b(View itemView) {
        super(itemView);
    }
}
