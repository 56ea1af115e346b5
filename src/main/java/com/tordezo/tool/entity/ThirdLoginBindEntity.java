/*
 * Response entity extending BaseEntity whose data carries one flag, is_bind, in a Serializable
 * holder.
 */
package com.tordezo.tool.entity;

import com.tordezo.http.entity.BaseEntity;

import java.io.Serializable;

public class ThirdLoginBindEntity extends BaseEntity {

    public BindData data;

    public static class BindData implements Serializable {
        public boolean is_bind;
    }

}
