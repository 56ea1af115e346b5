/*
 * Wraps a response whose only field, data, lists CardEntity.CardItem entries.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CardEntity;

import java.util.ArrayList;

public class MarkupCardEntity extends BaseEntity {

    public ArrayList<CardEntity.CardItem> data;
}
