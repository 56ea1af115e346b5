/*
 * Holds a two-level list: each ItemContent has an id, a name and a pid, plus its own list of Item
 * entries with the same three fields.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class BadCommitItem extends BaseEntity{
    public ArrayList<ItemContent> data;

    @Override
    public String toString() {
        // ArrayList's toString calls each ItemContent's toString, which in turn prints its Item
        // list, so the whole tree comes out in one string.
        return "BadCommitItem{" +
                "data=" + data +
                '}';
    }

    public static class ItemContent{
        public int id;
        public String name;
        public int pid;
        public ArrayList<Item> data;

        @Override
        public String toString() {
            return "ItemContent{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", pid=" + pid +
                    ", data=" + data +
                    '}';
        }
    }

    public static class Item{
        public int id;
        public String name;
        public int pid;

        @Override
        public String toString() {
            return "Item{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", pid=" + pid +
                    '}';
        }
    }
}
