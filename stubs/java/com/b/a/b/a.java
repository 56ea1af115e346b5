// Stand-in for the expandable RecyclerView adapter library's header item (obfuscated com.b.a.b.a), not
// served: the data of the header row at position 0.
package com.b.a.b;

import java.util.List;

public interface a {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
