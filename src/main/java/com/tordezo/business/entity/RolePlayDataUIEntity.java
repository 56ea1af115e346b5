/*
 * Serializable holder for one RolePlayData and a label; BizChooseRoleFragment passes it as a
 * fragment argument and as the chooseRole intent extra.
 */
package com.tordezo.business.entity;

import com.tordezo.http.entity.biz.BizRolePlayDataEntity;

import java.io.Serializable;

public class RolePlayDataUIEntity implements Serializable {
    public String label;
    public BizRolePlayDataEntity.RolePlayData rolePlayData;

    public RolePlayDataUIEntity(BizRolePlayDataEntity.RolePlayData rolePlayData) {
        super();
        this.rolePlayData = rolePlayData;
    }
}
