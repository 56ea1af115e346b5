/*
 * Page turn message, type 301. Its data records the class, the material id, and the pages turned
 * from (prePage) and to (toPage).
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

public class WhiteboardTurnPage extends MessageHead {
    @Expose
    public Data data;

    public WhiteboardTurnPage() {
        super();
        this.type = TYPE_WHITEBOARD_PAGE;
    }

    public class Data {
        @Expose
                public String classid;
        @Expose
                public int prePage;
        @Expose
                public int toPage;
        @Expose
                public String mtlid;
    }
}
