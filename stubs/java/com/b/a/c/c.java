// Stand-in for the expandable RecyclerView adapter library's header row holder (obfuscated
// com.b.a.c.c), not served.
package com.b.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class c extends RecyclerView.ViewHolder {
    public c(View itemView) {
        super(itemView);
    }
}
