// Stand-in for the Tencent IM SDK's internal IMSdkInt (com.tencent.openqq.IMSdkInt): gives the
// numeric id of the user logged in to the in-memory bus (TIMManager).
package com.tencent.openqq;

import com.tencent.TIMManager;

public class IMSdkInt {
    private static final IMSdkInt instance = new IMSdkInt();

    private IMSdkInt() {
    }

    public static IMSdkInt get() {
        return instance;
    }

    /**
     * A number derived from the logged-in identifier (the same one each time), or 0 when nobody
     * is logged in.
     */
    public long getTinyId() {
        String user = TIMManager.getInstance().getLoginUser();
        return user == null ? 0 : user.hashCode() & 0xffffffffL;
    }
}
