// Stand-in for the Getui push SDK's device tag (com.igexin.sdk.Tag), not served.
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
