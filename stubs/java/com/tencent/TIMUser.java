// Stand-in for the Tencent IM SDK's TIMUser (com.tencent.TIMUser): the account that logs in to the
// in-memory bus; only the identifier matters there.
package com.tencent;

public class TIMUser {
    private String accountType;
    private String appIdAt3rd;
    private String identifier;

    public TIMUser() {
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
