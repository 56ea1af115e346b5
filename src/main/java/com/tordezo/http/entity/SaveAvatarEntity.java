/*
 * Wraps the avatar-save response, whose payload carries only the avatar string.
 */
package com.tordezo.http.entity;

public class SaveAvatarEntity extends BaseEntity {

    public SaveAvatarData data;

    public static class SaveAvatarData {
        public String avatar;
    }
}
