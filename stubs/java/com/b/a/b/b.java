// Stand-in for the expandable RecyclerView adapter library's parent item (obfuscated com.b.a.b.b,
// ParentListItem), not served: a parent row and the child rows it shows when expanded.
package com.b.a.b;

import java.util.List;

public interface b {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
