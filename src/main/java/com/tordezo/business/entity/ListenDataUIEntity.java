/*
 * Serializable holder pairing one BizListenDataEntity.ListenData with a label; the constructor
 * sets only the data, leaving label null.
 */
package com.tordezo.business.entity;

import com.tordezo.http.entity.biz.BizListenDataEntity;

import java.io.Serializable;

public class ListenDataUIEntity implements Serializable {
    public BizListenDataEntity.ListenData listenData;
    public String label;

    public ListenDataUIEntity(BizListenDataEntity.ListenData listenData) {
        super();
        this.listenData = listenData;
    }
}
