/*
 * Response entity whose data lists Tool items, each with an id and a name.
 */
package com.tordezo.http.entity;

import java.util.List;

public class ToolsEntity extends BaseEntity {

    public List<Tool> data;

    public static class Tool{
        public String id;
        public String name;
    }

}
