/*
 * Response entity whose data field lists textbook entries, each with type, cName and cId strings.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class TextbookNameEntity extends BaseEntity {
    public ArrayList<TextbookName> data;
    public static class TextbookName{
        public String type;

        public String cName;

        public String cId;
    }
}
