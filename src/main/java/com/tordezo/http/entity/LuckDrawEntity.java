/*
 * Wraps a lucky-draw response whose payload is a single integer type code.
 */
package com.tordezo.http.entity;

public class LuckDrawEntity extends BaseEntity {
    public LuckDrawData data;

    public static class LuckDrawData {
        public int type;
    }
}
