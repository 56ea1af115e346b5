// Stand-in for the Umeng social SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA), not served.
// Only the platforms the code names; callers compare toString() with these names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
