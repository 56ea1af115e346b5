/*
 * Wraps a list of main materials, each reduced to an id and a name.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class MainMaterialsEntity extends BaseEntity{
    public ArrayList<MainMaterialsData> data;

    public static class MainMaterialsData {
        public String id;
        public String name;
    }
}
