/*
 * Response entity whose data lists classes as BizBookClass.BookClassInfo items, the same payload
 * type used for one booked class; getData returns that list itself.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class BizClassHistoryEntity extends BaseEntity implements Serializable {
    public ArrayList<BizBookClass.BookClassInfo> data;

    public ArrayList<BizBookClass.BookClassInfo> getData() {
        return data;
    }

    public void setData(ArrayList<BizBookClass.BookClassInfo> data) {
        this.data = data;
    }
}
