/*
 * Wraps a word-list response whose data field holds BizWord entries, with a plain getter and
 * setter.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;

import java.util.List;

public class BizWordList extends BaseEntity {

    public List<BizWord> data;

    public List<BizWord> getData() {
        return data;
    }

    public void setData(List<BizWord> data) {
        this.data = data;
    }
}
