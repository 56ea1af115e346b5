/*
 * Wraps a single TextBookDataEntity category as its data payload.
 */
package com.tordezo.http.entity;

public class TextbookClassEntity extends BaseEntity {

    public TextBookDataEntity data;
}
