/*
 * Serializable holder pairing a BizWord with a label string, which the constructor leaves null.
 */
package com.tordezo.business.entity;

import com.tordezo.http.entity.biz.BizWord;

import java.io.Serializable;

public class BizWordUIEntity implements Serializable {
    public BizWord word;
    public String label;

    public BizWordUIEntity(BizWord word) {
        super();
        this.word = word;
    }
}
