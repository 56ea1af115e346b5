/*
 * Response entity whose data lists Serializable WrongSet items, each with id, content, audio, pic
 * and info strings.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TipResultEntity extends BaseEntity {

    public ArrayList<WrongSet> data;

    public static class WrongSet implements Serializable{
        public String id;
        public String content;
        public String audio;
        public String pic;
        public String info;
    }
}
