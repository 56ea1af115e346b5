/*
 * A single-message response that reuses the MessagesEntity.Data shape.
 */
package com.tordezo.http.entity;

public class MessageEntity extends BaseEntity {
    public MessagesEntity.Data data;
}
