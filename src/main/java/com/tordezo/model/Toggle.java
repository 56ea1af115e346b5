/*
 * Carries one public boolean flag, enabled, which is false until set.
 */
package com.tordezo.model;

public class Toggle {
    public boolean enabled;
}
